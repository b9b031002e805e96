/*
 * Runs one background audio thread that moves 8 kHz mono 16-bit PCM between the device and
 * PocNative. Player data from serviceAudioPlayerData goes to an AudioTrack, and microphone data
 * from an AudioRecord goes to serviceAudioRecorderData. AudioInit starts the thread, AudioUnint
 * asks it to end, and AudioReset does both. In push-to-talk mode the thread only plays or only
 * records, chosen by the shared state that PlayerStart, PlayerStop, RecorderStart and RecorderStop
 * set; otherwise it does both on every pass. Each of those four calls ends by calling
 * PocNative.serviceAudioActionComplete, whether or not its device step worked.
 */
package cn.com.zenlevik.android.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioController {

    /**
     * States for the push-to-talk loop: idle only sleeps, play pulls player data into the track,
     * record pushes microphone data out.
     */
    private static final int AUDIO_RUNNING_TYPE_IDLE        = 0;
    private static final int AUDIO_RUNNING_TYPE_PLAY        = 1;
    private static final int AUDIO_RUNNING_TYPE_RECORD      = 2;

    /**
     * Byte sizes of one player read and one microphone read. At 8000 samples per second with 2
     * bytes each, 320 bytes are 160 samples or 20 ms of sound, and 3200 bytes are 100 ms.
     */
    static final int PCM_DATA_RECV_LEN                      = 3200;
    static final int PCM_DATA_SEND_LEN                      = 320;

    // Read by the audio thread and set by the callers' threads, so each change is seen at once.
    private static volatile boolean AudioSwitch             = false;
    /**
     * AudioSwitch is true from AudioInit until the thread has released its devices. AudioRunning
     * is true only while the loop runs, and setting it false is how the loop is told to stop.
     */
    private static volatile boolean AudioRunning            = false;
    private static volatile int AudioRunningState           = AUDIO_RUNNING_TYPE_IDLE;
    private static AudioTrack mAudioTrack;
    private static AudioRecord mAudioRecorder;
    /**
     * silent and isPtt are read once when the thread starts. setSilent also updates a live track,
     * but a new isPtt value only applies after the next AudioInit.
     */
    private static boolean silent                           = false;
	private static boolean isPtt = true;
	/**
	 * Picks the loop's pause: 10 ms while playing or recording, 50 ms when idle.
	 */
	private static boolean isActived = false;

    public static void AudioReset()
    {
        PocEngine.serviceMmiTrace("AudioReset!!!!");
        // AudioUnint only requests the stop. AudioInit then waits for the old thread to finish
        // before it starts a new one.
        AudioUnint();
        AudioInit();
    }

    public static void AudioInit()
    {
        PocEngine.serviceMmiTrace("AudioInit!!!!");

        // An earlier thread still owns the track and recorder. This loop keeps clearing
        // AudioRunning so that thread's loop exits, and polls every 10 ms until that thread clears
        // AudioSwitch after releasing its devices; only then is a second thread started.
        while (AudioSwitch == true)
        {
            try
            {
                AudioRunning = false;
                Thread.sleep(10);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Set before the thread starts, so a concurrent AudioInit waits for this thread.
        AudioSwitch = true;

        new Thread(new Runnable()
        {
            public void run()
            {
                PocEngine.serviceMmiTrace("AudioThread begin!!!!");

                // The playback buffer is five times the platform minimum and the recording buffer
                // ten times, both for 8 kHz mono 16-bit.
                int intSize = android.media.AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                   AudioFormat.ENCODING_PCM_16BIT, intSize*5, AudioTrack.MODE_STREAM);

                intSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize*10);


                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                if(silent == true)
                {
                    mAudioTrack.setStereoVolume(AudioTrack.getMinVolume(), AudioTrack.getMinVolume());
                }
                else
                {
                    mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                }
                byte[] bufRecv = new byte[PCM_DATA_RECV_LEN];
                byte[] bufSend = new byte[PCM_DATA_SEND_LEN];
                int[] lenRecv = new int[1];
                int lenSend;

                // Every new thread starts idle, so play or record has to be requested again after
                // a reset.
                AudioRunningState   = AUDIO_RUNNING_TYPE_IDLE;

                PocEngine.serviceMmiTrace("AudioThread running!!!!");
                // Set only after both devices exist; PlayerStart and RecorderStart wait on this
                // flag before they touch them.
                AudioRunning        = true;

                if(isPtt == true)
                {
	                while(AudioRunning == true)
	                {
	                    switch(AudioRunningState)
	                    {
	                        case AUDIO_RUNNING_TYPE_IDLE:
	                        {
	                        	isActived   = false;
	                            break;
	                        }
	                        case AUDIO_RUNNING_TYPE_PLAY:
	                        {
	                        	isActived   = true;
	                            // The byte count is read back from lenRecv[0] after the call; zero
	                            // or less means there is nothing to play on this pass.
	                            PocNative.serviceAudioPlayerData(bufRecv, lenRecv);
	
	                            PocEngine.serviceMmiTrace("AudioController AUDIO_RUNNING_TYPE_PLAY len="+lenRecv[0]);
	
	                            if(lenRecv[0] > 0)
	                            {
	                                mAudioTrack.write(bufRecv, 0, lenRecv[0]);
	                            }
	                            break;
	                        }
	                        case AUDIO_RUNNING_TYPE_RECORD:
	                        {
	                        	isActived   = true;
	                            // This read blocks until up to 320 bytes, 20 ms, are captured. A
	                            // negative result is an AudioRecord error code and is not
	                            // forwarded.
	                            lenSend = mAudioRecorder.read(bufSend, 0, PCM_DATA_SEND_LEN);
	
	                            PocEngine.serviceMmiTrace("AudioController AUDIO_RUNNING_TYPE_RECORD len="+lenSend);
	
	                            if(lenSend > 0)
	                            {
	                                PocNative.serviceAudioRecorderData(bufSend, lenSend);
	                            }
	                            break;
	                        }
	                        default:
	                        {
	                            break;
	                        }
	                    }
	
	                    try
	                    {
	                    	if(isActived == true)
	                    	{
	                    		Thread.sleep(10);
	                    	}
	                    	else
	                    	{
	                    		Thread.sleep(50);
	                    	}
                        }
	                    catch(Exception e) 
	                    {
	                        e.printStackTrace();
	                    }
	                }
                }
                else
                {
                	// Full-duplex pass: play whatever player data is available, then record one 20
                	// ms block, whatever AudioRunningState holds.
                	while(AudioRunning == true)
	                {
                		PocNative.serviceAudioPlayerData(bufRecv, lenRecv);

                        if(lenRecv[0] > 0)
                        {
                            mAudioTrack.write(bufRecv, 0, lenRecv[0]);
                        }
                		
                        lenSend = mAudioRecorder.read(bufSend, 0, PCM_DATA_SEND_LEN);

                        if(lenSend > 0)
                        {
                            PocNative.serviceAudioRecorderData(bufSend, lenSend);
                        }
                        
                	    try
                        {
                            Thread.sleep(10);
                        }
                        catch(Exception e) 
                        {
                            e.printStackTrace();
                        }
                	}
                }
                
                // Reached once AudioRunning is false. Both devices are released before AudioSwitch
                // is cleared, so a waiting AudioInit never creates new ones while these are still
                // held.
                isActived = false;
                
                mAudioTrack.release();
                mAudioTrack = null;

                mAudioRecorder.release();
                mAudioRecorder = null;

                AudioSwitch = false;

                PocEngine.serviceMmiTrace("AudioThread end!!!!");
            }
        }).start();

    }

    public static void AudioUnint()
    {
        PocEngine.serviceMmiTrace("AudioUnint!!!!");
        AudioRunning = false;
    }

    public static void PlayerStart()
    {
        // Waits up to 200 × 20 ms, about 4 s, for the audio thread to run. On timeout the state is
        // left unchanged, but the action is still reported complete.
        int retry = 200;

        while(!AudioRunning && retry > 0)
        {
            retry--;
            try
            {
                Thread.sleep(20);
            }
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        if(retry > 0)
        {
            PocEngine.serviceMmiTrace("PlayerStart");

            // Read once: the audio thread may release and clear the track meanwhile.
            AudioTrack track = mAudioTrack;
            if( track != null )
            {
                track.play();
            }
            else
            {
                PocEngine.serviceMmiTrace("PlayerStart failed");
            }

            // Set even when the track is missing, so the loop still pulls player data.
            AudioRunningState = AUDIO_RUNNING_TYPE_PLAY;
        }

        PocNative.serviceAudioActionComplete();
    }

    public static void PlayerStop()
    {
        if(AudioRunning)
        {
            PocEngine.serviceMmiTrace("PlayerStop");

            // Switching to idle before stop keeps the loop from writing to a stopped track.
            AudioRunningState = AUDIO_RUNNING_TYPE_IDLE;
            AudioTrack track = mAudioTrack;
            if(track != null)
            {
                track.stop();
            }
            else
            {
                PocEngine.serviceMmiTrace("PlayerStop failed");
            }

            PocEngine.serviceMmiTrace("PlayerStop finish!!");
        }
        else
        {
            PocEngine.serviceMmiTrace("PlayerStop, but audio is not running!!!");
        }

        PocNative.serviceAudioActionComplete();
    }

    public static void RecorderStart()
    {
        // Same wait of about 4 s as PlayerStart, with a trace on each retry.
        int retry = 200;

        while(!AudioRunning && retry > 0)
        {
            retry--;
            PocEngine.serviceMmiTrace("RecorderStart waiting... retry="+retry);

            try{
                Thread.sleep(20);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (retry > 0)
        {
            PocEngine.serviceMmiTrace("RecorderStart");

            // A recorder that could not get the microphone stays uninitialized and cannot start.
            AudioRecord recorder = mAudioRecorder;
            if(recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED)
            {
                recorder.startRecording();
            }
            else
            {
                PocEngine.serviceMmiTrace("RecorderStart failed");
            }

            // Set even if startRecording was skipped, so the loop reads from the recorder in any
            // case.
            AudioRunningState = AUDIO_RUNNING_TYPE_RECORD;
        }

        PocNative.serviceAudioActionComplete();
    }

    public static void RecorderStop()
    {
        if(AudioRunning)
        {
            PocEngine.serviceMmiTrace("RecorderStop");
            // Switching to idle first keeps the loop from reading a recorder that is being
            // stopped.
            AudioRunningState = AUDIO_RUNNING_TYPE_IDLE;
            AudioRecord recorder = mAudioRecorder;
            if(recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED)
            {
                recorder.stop();
            }
            else
            {
                PocEngine.serviceMmiTrace("RecorderStop failed");
            }

            PocEngine.serviceMmiTrace("RecorderStop finish!!");
        }
        else
        {
            PocEngine.serviceMmiTrace("RecorderStop, but audio is not running!!!");
        }

        PocNative.serviceAudioActionComplete();
    }

    public static void setSilent(boolean silent)
    {
        // Stored for the next audio thread, and applied at once to a live track: minimum volume
        // when silent, maximum otherwise.
        AudioController.silent = silent;

        AudioTrack track = mAudioTrack;
        if(track != null)
        {
            if(silent == true)
            {
                track.setStereoVolume(AudioTrack.getMinVolume(), AudioTrack.getMinVolume());
            }
            else
            {
                track.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
            }
        }
    }
    
    public static void switchPtt(boolean isPtt)
    {
    	// Takes effect only when the audio thread is next started.
    	AudioController.isPtt = isPtt;
    }
}
