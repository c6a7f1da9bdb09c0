/*
 * Holds buffering thresholds for source packets, measured in milliseconds or in bytes depending on
 * the mode. The current buffered amount is kept in two separate counters, one per unit, that are
 * read and written by mode. Minimum and maximum are plain values that are never checked against
 * each other or against the mode. The default constructor picks time mode with a range of 1000 to
 * 10 * 1000 ms.
 */
package com.pelbedex.android.ovenmediaplayer;

public class OvenSourcePakcetBuffer {
	public static final int PACKET_BUFFER_MODE_TIME = 0;
	public static final int PACKET_BUFFER_MODE_SIZE = 1;

	public static final int PACKET_BUFFER_VALUE_UNLIMIT = -1;

	private int _current_time;
	private int _current_size;

	private int _mode;
	private int _minimum;
	private int _maximum;

	public OvenSourcePakcetBuffer() {
		setMode(PACKET_BUFFER_MODE_TIME);
		setMinimum(1000);
		setMaximum(10 * 1000);
	}

	public OvenSourcePakcetBuffer(int mode, int minimum, int maximum) {
		setMode(mode);
		setMinimum(minimum);
		setMaximum(maximum);
	}

	public int getMode() { return _mode; }
	public void setMode(int mode){ _mode = mode; }
	public int getMinimum() { return _minimum; }
	public void setMinimum(int minumum) { _minimum = minumum; }
	public int getMaximum() { return _maximum; }
	public void setMaximum(int maximum) { _maximum = maximum; }

	/**
	 * Any mode other than the two constants yields -1 rather than either counter.
	 */
	public int getCurrent(int mode) {
		if(mode == PACKET_BUFFER_MODE_TIME) {
			return _current_time;
		}
		else if(mode == PACKET_BUFFER_MODE_SIZE) {
			return _current_size;
		}
		else {
			return -1;
		}
	}

	/**
	 * An unknown mode is ignored, which leaves both counters unchanged.
	 */
	public void setCurrent(int mode, int value) {
		if(mode == PACKET_BUFFER_MODE_TIME) {
			_current_time = value;
		}
		else if(mode == PACKET_BUFFER_MODE_SIZE) {
			_current_size = value;
		}
	}

	/**
	 * Any mode value other than the time constant is labelled bySize, and both counters are always
	 * printed.
	 */
	public String toString() {
		return String.format("mode:%s,min:%d,max:%d,cur(tm):%dms,cur(sz):%dBytes",
				_mode == PACKET_BUFFER_MODE_TIME ? "byTime" : "bySize", _minimum, _maximum, _current_time, _current_size);
	}
}
