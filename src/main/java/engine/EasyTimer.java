package engine;

/**
 * This Class can be used to make your own timer for different things.
 * write in any constructor aboud the code blocks:
 * EasyTimer msgTimer= new EasyTimer(EasyTimer.seconds(2)); <br>
 * <br>
 * EasyTimer.seconds(x) has to be called if you can access to an object.
 * 
 */
public class EasyTimer {
	private long start=0;
	private int timer=0;

	public EasyTimer(int mSeconds) {
		this.timer=mSeconds;
	}

	/**
	 * pass true after the mSeconds value to start the timer immediately
	 * @param mSeconds
	 * @param autoStart set true for autostart
	 */
	public EasyTimer(int mSeconds,boolean autoStart) {
		this.timer=mSeconds;
		if (autoStart) start=System.currentTimeMillis();
	}
	
	/**
	 *
	 * starts the timer manually. 
	 */
	public void start() {
		// Only the first call starts the timer; use reset() to start again.
		if (start==0) start=System.currentTimeMillis();
	 }

	/**
	 * returns true if the timer has ended
	 * @return
	 */
	public boolean finished() {
		// A timer of 0 never finishes. Before any start the start time is 0, so a nonzero timer
		// counts as finished at once.
		if (start+timer<=System.currentTimeMillis() && timer!=0) return true;
		else return false;
	}

	/**
	 * returns the elapsed time in mSeconds,
	 * or the timer value if the timer has ended
	 * @return
	 */
	public int getElapsedTime() {
		// Once finished this returns exactly the timer value, not the time run over.
		if (finished()) return timer;
		else return (int) (System.currentTimeMillis()-start); 
	}

	/**
	 * restarts the timer from now
	 */
	public void reset() {
		start=System.currentTimeMillis();
	}

	/**
	 * set the time which should wait for the next timer end
	 * @param mSeconds
	 */
	public void setTime(int mSeconds) {
		// Setting a new time also restarts the timer from now.
		start=System.currentTimeMillis();
		timer=mSeconds;
	}

	/**
	 * returns the time setted in the constructor or
	 * from the setTime() method
	 * @return
	 */
	public int getTime() {
		return timer;
	}

	public static int seconds(int sec) {
		// Example: seconds(2) is 2000 ms and minutes(1) is 60000 ms.
		return sec*1000;
	}

	public static int minutes(int min) {
		return min*1000*60;
	}

}
