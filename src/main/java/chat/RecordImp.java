/*
 * Recorder contract: ready, start, read amplitude, stop, delete old file.
 */
package chat;

public interface RecordImp {
	 public void start();
     public double getAmplitude();
     public void stop();
     public void ready();
     public void deleteOldFile();
}
