package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Wraps a single AudioTrack. run() raises this thread to audio priority, then calls nativeInit
 * with the core's uuid.
 */
public class OvenAudio extends Thread
{
	/** Audio thread tag */
	static String TAG = "OvenPlayerAudio";
	
	/** AudioTrack object */
	private AudioTrack mAudio = null;
	/** minimum AudioTrack buffer size */
	private int mMinBufferSize = 0;
	/** Audio track sample rate */
	private int mSampleRate = 0;
	private int mChannels = 0;
	private int mEncoding = 0;
	/** Platform base-rate */
	private int mBasePlaybackRate = 0;
	/** internal speed of playing (will be multiplied by BasePlaybackRate) */
	private float mPlaybackSpeed = 1.0f;
	/** Gain of AudioTrack */
	private float mVolume = 1.0f;
	/** Audio frame buffer */
	private byte[] mAudioBuf = null;
	/** mp core */
	private OvenMediaPlayer mCore = null;
	
	/** constructor */
	public OvenAudio(OvenMediaPlayer core)
	{
		mAudio = null;
		mVolume = 1.0f;
		// Fixed 19200-byte frame buffer. fillBuffer(int) writes from it, so its size argument must
		// not exceed 19200; AudioTrack.write rejects ranges past the array end.
		mAudioBuf = new byte[19200];	// it's frame size buffer
		
		// With a null core, mCore stays null, and run() and getAudioManagerProperty need it
		// non-null.
		if(core != null)
			mCore = core;
	}

    /** Run */
    public void run ()
    {
    	// Priority is set first so that the work started by nativeInit runs at audio priority.
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    	
    	nativeInit(mCore.getClassUuid());
    }
    
    /**
     * Release AudioTrack object.
     */
    public int Release()
    {
		Log.d(TAG, "Release");
		
    	// Synchronized with InitAudio, setVolume and getAudioSessionId, so mAudio is not torn down
    	// while they use it.
    	synchronized (this)
    	{
    		if(mAudio != null)
    		{
    			mAudio.stop();
        		mAudio.release();
    		}
    		mAudio = null;
            return 0;
		}
    }
    
    private native void nativeInit(String uuid);
    private native void nativeUninit(String uuid);
    
    /** 
	 * get audiobuffer
	 * 
	 * @return	the internal audio frame buffer
	 */
    public byte[] getBuffer()
    {
    	return mAudioBuf;
    }
    
    /**
	 * Write audio data to audiotrack buffer.  Audio data is usually from java byte array. 
	 * 
	 * @param audiobuffer			Audio data byte array pointer. 
	 * @param buffersize			Audio data size of array. 
	 * @return						If audiotrack or buffer is null or buffersize is less than or equal to zero, return '1'. not, return the result of AudioTrack.write
	 */
    public int fillBuffer(byte[] audiobuffer, int buffersize) 
    {
		// Read once: Release may null mAudio on another thread between the check and the write.
		AudioTrack audio = mAudio;
		if((audio == null) || (audiobuffer == null) || (buffersize <= 0))
		{
			Log.e(TAG, "fillBuffer is empty");
			return 1;
		}
		
		return audio.write(audiobuffer, 0, buffersize);
	}
    
    /**
	 * Write the internal audio buffer to audiotrack buffer.
	 * 
	 * @param buffersize			Size of data in the internal audio buffer.
	 * @return						If audiotrack or buffer is null or buffersize is less than or equal to zero, return '1'. not, return the result of AudioTrack.write
	 */
    public int fillBuffer(int buffersize) 
    {
		AudioTrack audio = mAudio;
		if((audio == null) || (mAudioBuf == null) || (buffersize <= 0))
		{
			Log.e(TAG, "fillBuffer is empty");
			return 1;
		}
		
		// The callback sees the frame before it goes to the track, with the format stored by
		// InitAudio.
		if(mCore != null)
			mCore.cbAudioCallback(mAudioBuf, buffersize, mChannels, mSampleRate, mEncoding);
		
		return audio.write(mAudioBuf, 0, buffersize);
	}
    
    /**
     * type 1 is the output sample rate and type 2 is frames per buffer; any other type returns 0.
     * Integer.parseInt throws NumberFormatException if the platform returns no value.
     */
    public int getAudioManagerProperty(int type)
    {
    	int ret = 0;
    	
    	if(type == 1) // sample rate
    	{
			ret = Integer.parseInt(((AudioManager)mCore.mContext.getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
			Log.i(TAG, "get audio manager property recommand samplerate : " + ret);
    	}
    	else if(type == 2) // frame buffer
    	{
    		ret = Integer.parseInt(((AudioManager)mCore.mContext.getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
    		Log.i(TAG, "get audio manager property recommand output frame per buffer : " + ret);
    	}
    	
    	return ret;
    }
    
    /**
	 * Initialize audiotrack
	 * 
	 * @param sampleRate			Audio sample rate.  
	 * @param channels				Audio Channels. audiotrack support mono(1-channel) or stereo(2-channel)
	 * @param encoding				Audio encoding. audiotrack support ENCODE_PCM_8BIT or ENCODE_PCM_16BIT
	 * @return						If succeeded, return minimum buffer size of audiotrack. if failed, return zero.
	 */
	public int InitAudio(int sampleRate, int channels, int encoding, int multiple_min_bufsz)
	{
		synchronized (this)
		{
			// A track is built only once it initializes; later calls return the stored
			// mMinBufferSize unchanged.
			if(mAudio == null)
			{
				// Scaled platform minimum, e.g. 3840 * 2 = 7680 bytes. Negative error codes or a
				// zero multiple give a value <= 0 and return 0.
				mMinBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding) * multiple_min_bufsz;
				
				if(mMinBufferSize <= 0)
					return 0;
				
				mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, encoding, mMinBufferSize, AudioTrack.MODE_STREAM);
				if (mAudio == null)
					return 0;
				
				try
				{
					// Kept as the base for setSpeed. If the call throws, the previous value (0 at
					// first) remains.
					mBasePlaybackRate = mAudio.getPlaybackRate();
				}
				catch (Throwable e)
				{
					Log.e(TAG, "failed getPlayerbackRate");
				}
				
				// setVolume returns early while mAudio is null, so it is called here to apply the
				// stored gain to the new track.
				setVolume(mVolume);
				
				mSampleRate = sampleRate;
				mChannels = channels;
				mEncoding = encoding;
				
	            Log.i(TAG, String.format("AudioTrack. rate:%d, channels:%d, encoding:%d, minBufSize:%d, pbrate:%d, volume:%f", sampleRate, channels, encoding, mMinBufferSize, mBasePlaybackRate, mVolume));
	            
	            int _state = mAudio.getState();
	            if(_state != AudioTrack.STATE_INITIALIZED)
		        {
	            	Log.e(TAG, String.format("Audio track state is not initialzed"));
	            	// Released here, so Release never stops an uninitialized track and a later call
	            	// builds a new one.
	            	mAudio.release();
	            	mAudio = null;
	            	return 0;
		        }
	            
	            if(mAudio != null)
	            {
	            	// Flush before play so playback starts from an empty buffer.
	            	mAudio.flush();
	            	mAudio.play();
	            }
			} // if(mAudio == null)
		}
		return mMinBufferSize;
	}
	
	/**
	 * Set volume of audiotrack
	 * 
	 * @param volume			Gain of audio. min:0.0f ~ max:1.0f
	 */
	public int setVolume(float volume)
	{
		synchronized (this)
		{
			if(mAudio == null)
				return 0;
			
			// Clamp to the platform gain range.
			if(volume > getMaxVolume())
				mVolume = getMaxVolume();
			else if(volume < getMinVolume())
				mVolume = getMinVolume();
			else
				mVolume = volume;
			
			mAudio.setStereoVolume(mVolume, mVolume);
			
			return 0;
		}
	}
	
	/**
	 * Get volume of audiotrack
	 */
	public float getVolume()
	{
		return mVolume;
	}
	
	/**
	 * Get max volume of audiotrack
	 */
	public float getMaxVolume()
	{
		return AudioTrack.getMaxVolume();
	}
	
	/**
	 * Get min volume of audiotrack
	 */
	public float getMinVolume()
	{
		return AudioTrack.getMinVolume();
	}
	
	/**
	 * Set speed of player. if speed is 1000, player playing with base-speed
	 * 
	 * @param speed				base-speed is 1000. base-speed * 2 is twice speed of current speed.
	 * @return					if speed is zero, return 1. not, return 0
	 */
	public int setSpeed(int speed) 
	{
		if(speed == 0)
			return 1;
	
		// speed is in thousandths: 1500 gives 1.5, and a base of 44100 Hz becomes 66150 Hz. The
		// speed is stored even when no track exists, but InitAudio does not apply it.
		mPlaybackSpeed = (float)speed / 1000;
		
		if(mAudio != null)
		{
	    	float tmp_rate = mBasePlaybackRate * mPlaybackSpeed;
	    	try
			{
	    		mAudio.setPlaybackRate((int)tmp_rate);
			}
			catch (Throwable e)
			{
				Log.e(TAG, "failed setPlayerbackRate");
			}
		}
		
		return 0;
	}
	
	/**
	 * @return if audiotrack is exist, return session id. not, return -1.
	 */
	public int getAudioSessionId()
	{
		synchronized (this)
		{
			if(mAudio != null)
				return mAudio.getAudioSessionId();
			else
				return -1;
		}
	}
	/**
	 * destory audiotrack
	 * 
	 * @return					if audiotrack is not initialized, return 0. not, return 1.
	 */
	public int deinitAudio()
	{
        // Returns 0 and leaves a track that exists but is not initialized; otherwise returns 1,
        // including when there is no track.
        if(mAudio != null && mAudio.getState() != AudioTrack.STATE_INITIALIZED)
        {
        	Log.e(TAG, String.format("Audio track state is not initialzed"));
        	return 0;
        }
        
		if(mAudio != null)
		{
			// Mute before stopping.
			mAudio.setStereoVolume(0, 0);
			mAudio.stop();
			mAudio.release();
			mAudio = null;
		}
		return 1;
	}
	
	/**
	 * pause audiotrack
	 */
	public int pauseAudioPlayback()
	{
        if(mAudio != null && mAudio.getState() != AudioTrack.STATE_INITIALIZED)
        {
        	Log.e(TAG, String.format("Audio track state is not initialzed"));
        	return 0;
        }
        
		if(mAudio != null)
			mAudio.pause();
		return 0;
	}
	
	/**
	 * Resume audiotrack
	 */
	public int resumeAudioPlayback()
	{
        if(mAudio != null && mAudio.getState() != AudioTrack.STATE_INITIALIZED)
        {
        	Log.e(TAG, String.format("Audio track state is not initialzed"));
        	return 0;
        }
        
		if(mAudio != null)
		{
			mAudio.play();
			// Returns 1 only when play() was called.
			return 1;
		}
		
		return 0;
	}
	
	public void flush()
	{
        if(mAudio != null && mAudio.getState() != AudioTrack.STATE_INITIALIZED)
        {
        	Log.e(TAG, String.format("Audio track state is not initialzed"));
        	return;
        }
        
		if(mAudio != null)
			mAudio.flush();
	}
}
