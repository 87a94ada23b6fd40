/*
 * Measures time with System.nanoTime, counting only running spans: pause adds the current span to
 * elapsedNanos, and resume starts a new one.
 */
package no.torteno.tools;

public class Stopwatch {

	private boolean running=true;
	
	private long elapsedNanos=0;
	
	private long startNanos=System.nanoTime();
	
	public Stopwatch() {
	}
	
	/**
	 * Passing false starts it paused; the later resume resets startNanos, so time before it is not
	 * counted.
	 */
	public Stopwatch(boolean running) {
		this.running=running;
	}
	
	/**
	 * Keeps the running state, so a paused watch stays paused at zero.
	 */
	public void reset() {
		elapsedNanos=0;
		startNanos=System.nanoTime();
	}
	
	public void restart() {
		reset();
		running=true;
	}

	public void resume() {
		if (!running) {
			startNanos=System.nanoTime();
			running=true;
		}
	}
	
	public void pause() {
		if (running) {
			elapsedNanos+=System.nanoTime()-startNanos;
			running=false;
		}
	}
	
	public double elapsedSeconds() {
		long res=elapsedNanos;
		if (running) {
			res+=System.nanoTime()-startNanos;
		}
		return res*1.0E-9;
	}
	
}
