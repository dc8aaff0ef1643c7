package com.obdera.chinaacc.phone.faq.image;

import android.media.MediaRecorder;

import com.obdera.frame.log.LogUtil;

import java.io.IOException;

public class AudioRecorder {
	private MediaRecorder recorder;
	/**
	 * Set from the constructor path; it may also be reassigned from within the package.
	 */
	String outputPath;
	
	/**
	 * Recording as AMR narrowband from the microphone; a failed prepare is only logged, and start
	 * will then throw.
	 */
	public AudioRecorder(String path) {
		outputPath = path;
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			LogUtil.info("MyRecorder", e.toString());
		} catch (IOException e) {
			LogUtil.info("MyRecorder", e.toString());
		}
	}

	/**
	 * A new recorder is built only when the field is null; stop releases it and clears the
	 * field, so start after stop builds a fresh recorder.
	 */
	public void start(){
		if (recorder == null){
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputPath);
			try {
				recorder.prepare();
			} catch (IllegalStateException e) {
				LogUtil.info("MyRecorder", e.toString());
			} catch (IOException e) {
				LogUtil.info("MyRecorder", e.toString());
			}
		}
		recorder.start();
	}
	
	public void stop() {
		if (recorder != null){
			try {
				recorder.stop();
			} catch (Exception e) {
				LogUtil.info("MyRecorder", e.toString());
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}
	
	public double getAmplitude()
    {
      if (recorder != null)
        return (recorder.getMaxAmplitude() );
      else
        return 0;

    }
}
