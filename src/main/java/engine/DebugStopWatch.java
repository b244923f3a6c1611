package engine;

/**
 * This Class is used to check millisec. Its like a normal stopwatch,
 * but it "slow down" the output. So if you start one conection you want to show there how fast
 * it is in medium.
 * 
 */

public class DebugStopWatch {
	private long starttime=0;
	private long endtime=0;
	private long time=0;
	private String name="";
	private int counter=0;
	private int countto=5;

	/**
	 * new Stopwatch with an name
	 * @param name
	 */
	public DebugStopWatch(String name){
		this.name=name;
	}

	/**
	 * starts the stop
	 */
	public void start() {
		starttime=System.currentTimeMillis();
	}

	/**
	 * stop this stopwatch and reset it.
	 */
	public void stop() {
		// Times add up over countto start/stop pairs and only then is the average published, so
		// getMillisecs changes once every countto stops. Example: runs of 8, 10, 12, 9, 11 ms give
		// 50/5 = 10.
		time+=(System.currentTimeMillis()-starttime);
		counter++;
		if (counter>=countto) {
			counter=0;
			endtime=time/countto;
			time=0;
		}
	}

	/**
	 * returns the milleseconds which the wach message
	 * @return
	 */
	public long getMillisecs() {
		return endtime;
	}

	/**
	 * returns the watch name
	 * @return
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * siets the antitearing / slow down of the output.
	 * if you value is 5 then it calculates form 5 stops the medium value
	 * @param aliasing
	 */

	public void setAliasing(int aliasing) {
		// Zero or negative values are ignored, so the divisor stays at least 1.
		if (aliasing>0) countto=aliasing;
	}
}
