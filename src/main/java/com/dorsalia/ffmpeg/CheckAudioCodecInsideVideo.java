/*
 * Finds out which audio codec a video holds by trying to stream-copy its first five seconds of
 * audio into temporary files with candidate extensions. onStartCommand records the pid of a
 * running service whose process name contains "video_audio_codec", takes the extension from the
 * "videopath" extra and picks one extraction routine. Each routine runs on its own thread and
 * tries its candidates in order, stopping at the first command that succeeds. The outcome is sent
 * through broadcastResult, which also kills the recorded process and stops this service.
 */
package com.dorsalia.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.List;

public class CheckAudioCodecInsideVideo extends Service {
	/**
	 * Written in onStartCommand and read by the worker threads when they broadcast; it stays 0
	 * when no matching process is found.
	 */
	public int processId = 0;
	/**
	 * Kept in fields so that a start with a null intent reuses the path and extension from the
	 * previous start.
	 */
	private String fileExtension = null;
	private String videoPath = null;

	/**
	 * Tries amr first, then aac. Because the codec is copied and not converted, a copy only
	 * succeeds when the stream fits the container implied by the extension, so the extension that
	 * works names the codec.
	 */
	private void extractAudioThreeGp(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "amr");
		Runnable r = new Runnable() {
			public void run() {
				// -ss 00:00:00 with -t 00:00:05 limits the copy to the first five seconds, and -vn
				// drops video, which keeps each probe short.
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());
				} else {
					// A fresh timestamp gives the fallback file its own name. Even within the same
					// millisecond the differing extension keeps it distinct from the first
					// attempt.
					String aacPath = createTempFilePath("" + System.currentTimeMillis(), "aac");
					boolean aacSuccess = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",aacPath});
					if (aacSuccess) {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
					} else {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

					}
				}

			}
		};
		new Thread(r).start();

	}

	/**
	 * Used for asf input, with wma as its only candidate; any failure is reported as
	 * "copy_not_allow".
	 */
	private void extractAudioWma(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "wma");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "wma", getApplicationContext());
				} else {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

				}

			}
		};
		new Thread(r).start();

	}

	/**
	 * For avi, mp3 is the only candidate.
	 */
	private void extractAudioAvi(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "mp3");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());
				} else {

					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

				}

			}
		};
		new Thread(r).start();
	}

	/**
	 * For mkv the candidates are aac, then mp3, then wav, each run only after the previous copy
	 * fails.
	 */
	private void extractAudioMkv(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "aac");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
				} else {
					String mp3Path = createTempFilePath("" + System.currentTimeMillis(), "mp3");
					boolean mp3Success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",mp3Path});
					if (mp3Success) {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());
					} else {
						// Last candidate; wav is tried only after both aac and mp3 fail.
						String wavPath = createTempFilePath("" + System.currentTimeMillis(), "wav");
						boolean wavSuccess = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",wavPath});
						if (wavSuccess) {
							broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());
						} else {
							broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

						}
					}

				}

			}
		};
		new Thread(r).start();

	}

	/**
	 * For mov the candidates are aac, then amr.
	 */
	private void extractAudioMov(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "aac");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

				} else {
					String amrPath = createTempFilePath("" + System.currentTimeMillis(), "amr");
					boolean amrSuccess = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",amrPath});
					if (amrSuccess) {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());
					} else {

						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

					}
				}

			}
		};
		new Thread(r).start();

	}

	/**
	 * Shared by mp4 and m4v input: aac first, then amr.
	 */
	private void extractAudioMp4(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "aac");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

				} else {
					String amrPath = createTempFilePath("" + System.currentTimeMillis(), "amr");
					boolean amrSuccess = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",amrPath});
					if (amrSuccess) {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());
					} else {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

					}
				}

			}
		};
		new Thread(r).start();

	}

	/**
	 * For mpeg the chain is aac, mp3, wav, the same order as for mkv.
	 */
	private void extractAudioMpeg(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "aac");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

				} else {
					String mp3Path = createTempFilePath("" + System.currentTimeMillis(), "mp3");
					boolean mp3Success = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",mp3Path});
					if (mp3Success) {
						broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());
					} else {
						String wavPath = createTempFilePath("" + System.currentTimeMillis(), "wav");
						boolean wavSuccess = Videokit.getInstance().runCommand(new String[] {"-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",wavPath});
						if (wavSuccess) {
							broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());
						} else {
							broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

						}
					}
				}

			}
		};
		new Thread(r).start();

	}

	/**
	 * For wmv, wma is the only candidate.
	 */
	private void extractAudioWmv(final String videopath) {
		final String outPath = createTempFilePath("" + System.currentTimeMillis(), "wma");
		Runnable r = new Runnable() {
			public void run() {
				boolean success = Videokit.getInstance().runCommand(new String[] { "-i", videopath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy","-y",outPath});
				if (success) {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "sucess", "wma", getApplicationContext());

				} else {
					broadcastResult(processId, "com.dorsalia.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

				}

			}
		};
		new Thread(r).start();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// Remember the pid of the codec-check process so it can be killed when done
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Up to 1000 running services are scanned. If several match, the last one in the list
		// wins.
		List<ActivityManager.RunningServiceInfo> service = manager.getRunningServices(1000);
		for (int i = 0; i < service.size(); i++) {
			if (service.get(i).process.contains("video_audio_codec")) {
				processId = service.get(i).pid;
			}
		}

		if (intent != null) {
			videoPath = intent.getStringExtra("videopath");
			// Takes everything after the last dot of the trimmed path, e.g. "/sdcard/clip.MKV"
			// gives "MKV", which the case-insensitive checks below route to extractAudioMkv. With
			// no dot, lastIndexOf returns -1, so the whole path becomes the "extension".
			fileExtension = videoPath.trim().substring(videoPath.trim().lastIndexOf(".") + 1, videoPath.trim().length());

		}
		// An extension that matches none of these branches starts no thread, so no broadcast is
		// sent and the process is not killed.
		if (fileExtension.equalsIgnoreCase("3gp")) {
			extractAudioThreeGp(videoPath);
		} else if (fileExtension.equalsIgnoreCase("mp4")) {
			extractAudioMp4(videoPath);
		} else if (fileExtension.equalsIgnoreCase("avi")) {
			extractAudioAvi(videoPath);

		} else if (fileExtension.equalsIgnoreCase("m4v")) {
			extractAudioMp4(videoPath);
		} else if (fileExtension.equalsIgnoreCase("mkv")) {
			extractAudioMkv(videoPath);
		} else if (fileExtension.equalsIgnoreCase("mov")) {
			extractAudioMov(videoPath);
		} else if (fileExtension.equalsIgnoreCase("mpeg")) {
			extractAudioMpeg(videoPath);
		} else if (fileExtension.equalsIgnoreCase("wmv")) {
			extractAudioWmv(videoPath);
		} else if (fileExtension.equalsIgnoreCase("asf")) {
			extractAudioWma(videoPath);
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	// Picks the temp folder: secondary storage on older devices when it has enough space, else primary storage
	public String createTempFilePath(String filename, String extension) {
		File mFolder = null;
		// On KitKat and later the folder is always AudioEditorCutter/.Temp under primary external
		// storage, created if absent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFolder = new File(filePath + "/" + "AudioEditorCutter"
					+ "/" + ".Temp");

			if (!mFolder.exists()) {
				mFolder.mkdirs();
			}

		} else {
			// Below KitKat, the SECONDARY_STORAGE environment variable, when set, names a volume
			// to try first.
			if (System.getenv("SECONDARY_STORAGE") != null) {
				String path = System.getenv("SECONDARY_STORAGE");
				mFolder = new File(path + "/" + "AudioEditorCutter"
						+ "/" + ".Temp");

				File f = new File(System.getenv("SECONDARY_STORAGE"));

				// getFreeSpace is in bytes. Under 150000000 free bytes (e.g. 100000000), the
				// primary storage folder is used instead.
				if (f.getFreeSpace() < 150000000) {
					String filePath = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath();
					mFolder = new File(filePath + "/"
							+ "AudioEditorCutter" + "/"
							+ ".Temp");

					if (!mFolder.exists()) {
						mFolder.mkdirs();
					}

				} else {

					if (!mFolder.exists()) {
						// If the secondary folder cannot be created, the code falls back to the
						// primary storage folder. An existing secondary folder is used as is.
						if (!mFolder.mkdirs()) {
							String filePath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath();
							mFolder = new File(filePath + "/"
									+ "AudioEditorCutter" + "/"
									+ ".Temp");

							if (!mFolder.exists()) {
								mFolder.mkdirs();
							}
						}
					}

				}

			} else {

				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				mFolder = new File(filePath + "/" + "AudioEditorCutter"
						+ "/" + ".Temp");
				if (!mFolder.exists()) {
					mFolder.mkdirs();
				}

			}
		}

		// For example, filename "12345" and extension "aac" give
		// ".../AudioEditorCutter/.Temp/12345.aac".
		return mFolder.getAbsolutePath() + "/" + filename + "." + extension;
	}

	/**
	 * status is "sucess" or "fall" and audioCodecName is the extension that worked or
	 * "copy_not_allow"; receivers must use these exact strings and the two extra keys.
	 */
	public void broadcastResult(int pid, String intentAction, String status,String audioCodecName, Context context) {
		Intent intent=new Intent();
		intent.setAction(intentAction);
		intent.putExtra("status", status);
		intent.putExtra("audio_codec", audioCodecName);
		context.sendBroadcast(intent);
		// The broadcast is sent before the kill, so the result is already out even if the killed
		// pid is the process running this code.
		android.os.Process.killProcess(pid);
		context.stopService(new Intent(context, CheckAudioCodecInsideVideo.class));
	}
}
