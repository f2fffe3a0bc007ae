/*
 * Playback lifecycle calls that AndroidPlayer implements over an Android MediaPlayer.
 */
package javax.microedition.media;

public interface Player {
	public abstract void deallocate();
	
	public abstract long getMediaTime();

	public abstract void setLoopCount(int count) ;

	public abstract int getState();

	public abstract void prepare();

	public abstract void close();

	public abstract void stop();
	
	public abstract void start();
}
