/*
 * Each looper owns one daemon thread that takes queued Runnables one at a time. A static list
 * records the started loopers so stopAllLooper can interrupt them together.
 */
package com.obvifen.commonsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A worker thread that runs queued work in order. loop() starts it; stopAllLooper() ends every
 * looper's thread, dropping what is still queued.
 */
public class QdLooper {
	private static final String TAG = QdLooper.class.getName();
	private static final List<QdLooper> loopers = new ArrayList<QdLooper>();

	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private Thread thread;

	public void loop() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// take blocks while the queue is empty, and an interrupt here ends the
						// loop.
						Runnable work = queue.take();
						try {
							work.run();
						} catch (RuntimeException e) {
							QdLogger.e(TAG, "looper work failed: " + e);
						}
					}
				} catch (InterruptedException e) {
					QdLogger.i(TAG, "looper stopped");
				}
			}
		}, "QdLooper");
		thread.setDaemon(true);
		synchronized (loopers) {
			loopers.add(this);
		}
		thread.start();
	}

	/**
	 * Work added before loop() waits in the queue and runs once the thread starts.
	 */
	public void appendInLoop(Runnable work) {
		queue.add(work);
	}

	public static void stopAllLooper() {
		synchronized (loopers) {
			for (QdLooper looper : loopers) {
				looper.thread.interrupt();
			}
			loopers.clear();
		}
	}
}
