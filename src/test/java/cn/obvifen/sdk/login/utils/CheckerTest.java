package cn.obvifen.sdk.login.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckerTest {

    @Test
    public void residentIdNeedsEighteenDigitsWithMatchingCheckDigit() {
        assertTrue(Checker.checkPPeopleSign("11010519491231002X"));
        assertTrue(Checker.checkPPeopleSign("11010519491231002x"));
        assertTrue(Checker.checkPPeopleSign("110105201501010017"));
        assertFalse(Checker.checkPPeopleSign("110105194912310021")); // wrong check digit
        assertFalse(Checker.checkPPeopleSign("11010519491231002")); // 17 characters
        assertFalse(Checker.checkPPeopleSign("11010519491231002X1")); // 19 characters
        assertFalse(Checker.checkPPeopleSign("1101051949123100AX")); // a letter among the digits
    }

    @Test
    public void nameIsTwoToFifteenChineseCharactersOrMiddleDot() {
        assertTrue(Checker.checkPUsername("张三"));
        assertTrue(Checker.checkPUsername("阿依古丽·买买提"));
        assertFalse(Checker.checkPUsername("张"));
        assertFalse(Checker.checkPUsername("张三李四王五赵六孙七周八吴九郑十")); // 16
        assertFalse(Checker.checkPUsername("Zhang三"));
        assertFalse(Checker.checkPUsername("张 三"));
    }
}
