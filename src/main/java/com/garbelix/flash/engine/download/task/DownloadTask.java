/*
 * Downloads one URL into a file under a save directory, resuming from the bytes already on disk
 * when the server honours a Range request. run covers the whole lifecycle: it measures any partial
 * file, reports start and fetches the game icon on a side thread. It then loops over up to three
 * attempts, each creating a connection, checking the status and Content-Range, and streaming into
 * the file with a progress report per buffer. A finished file is checked against
 * flashInfo.swfFileName when that holds a 32-character MD5, then passed to
 * FileUtils.renameTmpFile. cancel, restart and the getters share cancelRequested, state and the
 * byte counters with run.
 */
package com.garbelix.flash.engine.download.task;

import com.garbelix.flash.apn.CountingStream;
import com.garbelix.flash.apn.HttpRequest;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.cache.FileMd5;
import com.garbelix.flash.cache.FileUtils;
import com.garbelix.flash.cache.IntParser;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StringUtils;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.GameInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.model.FileInfo;
import com.garbelix.flash.model.FlashInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadTask extends AbstractTask {
	// Content-Range: bytes start-end/total
	private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("[^\\d]*(\\d+)\\-(\\d+)\\/(\\d+|\\*)");

	/**
	 * Starts true and stays true for a fresh download; a resumed attempt keeps it only when the
	 * server's Content-Range start equals downloadedBytes.
	 */
	private boolean resumeSupported;
	/**
	 * Stays -1 until the first successful response fills it; while it is not positive, getProgress
	 * reports 0.
	 */
	private long totalBytes;
	private int responseCode;
	private int resultCode;

	private long downloadedBytes;
	private String fileMd5;

	private String saveDir;
	private String fileName;

	private int attemptCount;

	private Map extraHeaders;
	private String userAgent;
	/**
	 * run sends an explicit byte range only when both are positive and rangeEnd is the larger.
	 */
	private long rangeStart = 0;
	private long rangeEnd = 0;
	private long startTime;

	FlashInfo flashInfo;

	private Queue pendingListeners;

	private byte[] iconData;

	/**
	 * Zero means no error; run sets one of the ERROR_CODE_ values before reporting a failure
	 * state, and getErrorMessage reads it.
	 */
	private int errorCode = 0;
	public int pendingState;

	/**
	 * run gives up with a network error only once attempt exceeds this, so a download gets up to
	 * three tries, WAIT_BEFORE_RETRY milliseconds apart.
	 */
	private static final int ATTEMPT_TIMES = 2;
	private static final int WAIT_BEFORE_RETRY = 2000;

	private static final int ERROR_CODE_NO_SDCARD = 1;
	private static final int ERROR_CODE_NO_SPACE = 2;
	private static final int ERROR_CODE_RESPONSE_ERROR = 6;
	private static final int ERROR_CODE_NETWORK_ERROR = 3;
	private static final int ERROR_CODE_FILE_DELETED = 4;
	private static final int ERROR_CODE_WRITE_EXCEPTION = 5;
	private static final int ERROR_CODE_MD5_CHECK_FAILED = 7;
	private static final int ERROR_CODE_UNKNOWN = 101;

	private FileInfo taskInfo;

	/**
	 * A currTime of zero or less falls back to the clock, and a null dir falls back to the
	 * FileUtils download directory. The file name stays null until setFileName or the first
	 * response supplies it.
	 */
	private DownloadTask(String url, String dir,long currTime) {
		this.taskType = TASK_DOWNLOAD;
		resultCode = -1;

		this.state = STATE_PENDING;
		this.request = new HttpRequest();
		this.request.setRequestType((byte) 104);
		this.request.setUrl(url);
		pendingState = -1;

		if (dir == null) {
			this.saveDir = FileUtils.getDownloadDir().getAbsolutePath();
		} else {
			this.saveDir = dir;
		}
		this.fileName = null;
		this.downloadedBytes = 0;
		this.totalBytes = -1;
		Logger.debug("Tiny", "@tinyprogress DownloadTask totalSize=" + this.totalBytes);
		this.resumeSupported = true;
		this.paused = false;
		this.extraHeaders = null;
		if(currTime <= 0) {
			this.startTime = System.currentTimeMillis();
		} else {
			this.startTime = currTime;
		}
		this.pendingListeners = new LinkedList();
		this.userAgent = null;
		this.attemptCount = 0;
		this.flashInfo = new FlashInfo();
		this.taskInfo = new FileInfo();
	}

	public DownloadTask(String url, String dir) {
		this(url, dir,System.currentTimeMillis());
	}


	public final FlashInfo getFlashInfo() {
		return flashInfo;
	}

	public final void setFlashInfo(FlashInfo info) {
		this.flashInfo = info;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Integer percent: 250 of 1000 bytes gives 25; while totalBytes is still -1 the result is 0.
	 */
	public final int getProgress() {
		int ret = 0;
		if (totalBytes > 0) {
			ret = (int) (downloadedBytes * 100 / totalBytes);
		}
		return ret;
	}

	public final String getUrl() {
		return request != null ? request.getUrl() : null;
	}

	public final long getDownloadedBytes() {
		return downloadedBytes;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}

	public final int getResultCode() {
		return resultCode;
	}

	public final void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Returns an empty string when errorCode is 0 or unrecognised.
	 */
	public final String getErrorMessage() {
		StringBuffer sb = new StringBuffer();
		switch (errorCode) {
		case ERROR_CODE_NO_SDCARD:
			sb.append("error_code_no_sdcard");
			break;
		case ERROR_CODE_NO_SPACE:
			sb.append("error_code_no_space");
			break;
		case ERROR_CODE_RESPONSE_ERROR:
			sb.append("error_code_response_error, " + "response code = "
					+ responseCode);
			break;
		case ERROR_CODE_NETWORK_ERROR:
			sb.append("error_code_network_error");
			break;
		case ERROR_CODE_FILE_DELETED:
			sb.append("error_code_file_deleted");
			break;
		case ERROR_CODE_MD5_CHECK_FAILED:
			sb.append("error_code_md5Check_error, " + "MD5 from server = "
					+ flashInfo.swfFileName + ", downloaded file's MD5 = "
					+ fileMd5);
			break;
		case ERROR_CODE_WRITE_EXCEPTION:
			sb.append("error_code_write_exception");
			break;
		case ERROR_CODE_UNKNOWN:
			sb.append("error_code_unknown");
			break;
		default:
			break;
		}
		return sb.toString();
	}

	/**
	 * Clears the cancel flag and error and reports pending. downloadedBytes is left alone because
	 * run re-reads it from the file length.
	 */
	public final void restart() {
		cancelRequested = false;
		this.pendingListeners.clear();
		errorCode = 0;
		state = STATE_PENDING;
		notifyListeners();
	}

	/**
	 * Only the first call acts. During a transfer the state becomes STATE_CANCELED_PROGRESSED,
	 * which notifies no listener, and run reports STATE_CANCELED once it notices the flag;
	 * otherwise the task is marked cancelled at once.
	 */
	public final void cancel() {
		Logger.debug("DownloadTask", "Cancel task.");
		if (!cancelRequested) {
			Logger.debug("DownloadTask", "Cancel task implemented.");
			cancelRequested = true;
			if (state == STATE_STARTED || state == STATE_PROGRESSED) {
				state = STATE_CANCELED_PROGRESSED;
				notifyListeners();
			} else {
				markCancelled();
			}
		}
	}

	private void markCancelled() {
		state = STATE_CANCELED;
		notifyListeners();
	}

	public final synchronized void run() {
		Logger.debug("DownloadTask", " : Start Thread"
				+ Thread.currentThread().getName());
		// With a known file name, an existing file's length becomes the resume offset; without
		// one, downloadedBytes keeps its current value.
		if (!StringUtils.isBlank(saveDir) && !StringUtils.isBlank(this.fileName)) {
			File temp = new File(saveDir, fileName);

			Logger.debug("DownloadTask", saveDir + " " + fileName);
			if (!temp.exists()) {
				Logger.debug("CurrentPos", "1 : "
						+ Thread.currentThread().getName());
				downloadedBytes = 0;
			} else {
				downloadedBytes = temp.length();
			}
		}

		state = STATE_STARTED;
		notifyListeners();
		if (extraHeaders != null) {
			for (Iterator i = extraHeaders.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				request.addHeader((String) entry.getKey(), (String) entry.getValue());
			}
		}
		if (userAgent != null && userAgent.length() > 0) {
			request.setUserAgent(userAgent);
		}
		// The icon fetch runs on its own thread so it does not hold up the transfer below.
		new Thread(new GameIconLoader(this)).start();
		for (int attempt = 1;; attempt++) {
			connection = RequesterFactory.create();
			try {
				Logger.debug("DownloadTask",
						"Start downloading from - " + downloadedBytes);
				if (this.rangeStart > 0 && this.rangeEnd > 0) {
					if (this.rangeEnd > this.rangeStart) {
						Logger.debug("DownloadTask", "mStartPos = "
								+ this.rangeStart + " mEndPos = "
								+ this.rangeEnd);
						request.addHeader("Range", "bytes=" + this.rangeStart + "-"
								+ this.rangeEnd);
					}
				}

				// With 500 bytes on disk this asks for "bytes=500-". Identity encoding keeps
				// received byte counts equal to file offsets.
				if (downloadedBytes > 0) {
					request.addHeader("Range", "bytes=" + downloadedBytes + "-");
				}
				request.addHeader("Accept-Encoding", "identity");

				response = connection.execute(request);
				attachResponse(response);
				responseCode = response.getStatusCode();


				// A cancel that arrived while the request was in flight ends the task before the
				// file is touched.
				if (this.cancelRequested) {
					markCancelled();
					return;
				}
				if (responseCode != 200 && responseCode != 206) {
					Logger.debug("alex", "ERRORCODE_RESPONSE_ERROR");
					// 416 means the requested range cannot be served; deleting the partial file
					// makes the next run start from byte 0.
					if (416 == responseCode) {
						File temp = new File(saveDir);
						temp.mkdirs();
						temp = new File(saveDir, fileName);
						FileUtils.deleteQuietly(temp);
					}
					errorCode = ERROR_CODE_RESPONSE_ERROR;
					state = STATE_ERROR;
					notifyListeners();
					return;
				}

				// With 500 bytes on disk, "bytes 500-999/1000" gives start 500, so the resume is
				// kept. A response without Content-Range, or with any other start, resets
				// downloadedBytes to 0 and the file is rewritten.
				if (downloadedBytes > 0) {
					resumeSupported = false;
					String contentRange = response.getContentRange();
					if (contentRange != null) {
						Matcher matcher = CONTENT_RANGE_PATTERN
								.matcher(contentRange);
						if (matcher.find()) {
							long startRange = IntParser.parseLong(matcher
									.group(1));
							Logger.debug("DownloadTask", "**** Start range - "
									+ startRange);
							Logger.debug("DownloadTask",
									"**** Start currentPos - " + downloadedBytes);
							resumeSupported = startRange == downloadedBytes;
						}
					}

					if (!resumeSupported) {
						Logger.debug("CurrentPos", "2 : "
								+ Thread.currentThread().getName());
						Logger.debug("CurrentPos", " : " + downloadedBytes);
						downloadedBytes = 0;
					}
				}

				// Computed once: a resumed 500 bytes plus a Content-Length of 500 gives 1000,
				// while a fresh start uses the Content-Length alone. The repeated STATE_STARTED
				// lets listeners pick up the total.
				if (totalBytes <= 0) {
					if (resumeSupported) {
						totalBytes = downloadedBytes + response.getContentLength();
					} else {
						totalBytes = response.getContentLength();
					}
					if (!cancelRequested) {
						state = STATE_STARTED;
						notifyListeners();
					}
				}
				Logger.debug("DownloadTask",
						"res size from FlashFileRsp = " + flashInfo.mainSwfSize);
				Logger.debug("DownloadTask",
						"res size from HttpConnection = " + totalBytes);

				try {
					// The name comes from the URL or Content-Disposition, loses any directory part
					// and is made unique within saveDir.
					if (this.fileName == null) {
						fileName = toLocalFileName(UrlUtils.getFileName(
								getUrl(), response.getContentDisposition()));
						fileName = FileUtils
								.uniqueFileName(saveDir, fileName);
					}

					File temp = new File(saveDir);
					temp.mkdirs();

					temp = new File(saveDir, fileName);
					// Appends when resuming and truncates when downloadedBytes is 0, keeping the
					// file length and downloadedBytes in step.
					FileOutputStream fos = new FileOutputStream(temp,
							downloadedBytes != 0);
					Logger.debug(
							"DownloadTask",
							"content-type: "
									+ response.getContentType().getType() + "/"
									+ response.getContentType().getSubtype());
					Logger.debug("DownloadTask",
							"content-disposition: " + response.getContentDisposition());

					CountingStream connIs = response.getContentStream();
					if (connIs != null) {
						byte[] buf = new byte[2 * 1024];
						// Each 2 KB read is written and flushed before downloadedBytes grows, so
						// after a failure the next attempt resumes from the length on disk. A read
						// of 0 or less ends the stream.
						while (!cancelRequested) {
							int bytesRead = connIs.read(buf, buf.length);
							if (bytesRead > 0 && !cancelRequested) {
								fos.write(buf, 0, bytesRead);
								fos.flush();
								downloadedBytes += bytesRead;
								if (!cancelRequested) {
									state = STATE_PROGRESSED;
									notifyListeners();
								}
							} else {
								break;
							}
						}
						connIs.close();
					}
					fos.close();

					Logger.debug("DownloadTask", "to close file");
				} catch (IOException ioe) {
					ioe.printStackTrace();
					errorCode = ERROR_CODE_WRITE_EXCEPTION;
					// This error code survives only if no later path replaces it; the new
					// exception goes to the retry handling below, which sets
					// ERROR_CODE_NETWORK_ERROR once attempts run out.
					throw new Exception("下载及写入文件错误");
				}

				if (this.cancelRequested) {
					markCancelled();
					return;
				}

				File temp = new File(saveDir, fileName);
				if (temp.exists()) {
					// When no length was ever known, the bytes received become the total.
					if (totalBytes <= 0) {
						Logger.debug("Tiny", "@tinyprogress update file size="
										+ this.totalBytes + "  currentPos="
										+ this.downloadedBytes);
						totalBytes = downloadedBytes;
					}

					Logger.debug("DownloadTask", "mFlashInfo.mainSwfMd5:"
							+ flashInfo.swfFileName);
					Logger.debug("DownloadTask", "mFlashInfo.gameid:"
							+ flashInfo.gameId);
					// Only a 32-character swfFileName is treated as an MD5; a mismatch throws the
					// marker message that the catch below checks for.
					if (flashInfo.swfFileName != null
							&& flashInfo.swfFileName.length() == 32) {
						fileMd5 = FileMd5.md5(new File(saveDir, fileName));
						Logger.debug("DownloadTask", "mainSwfMd5vale:" + fileMd5);
						if (!fileMd5.equals(flashInfo.swfFileName)) {
							throw new Exception("MD5_CHECKED_ERROE");
						}
					}
					FileUtils.renameTmpFile(new File(saveDir, fileName).getPath());
					state = STATE_SUCCEEDED;
					notifyListeners();

					return;

				} else {
					Logger.debug("DownloadTask", "File not exist after downloading.");
					Logger.debug("CurrentPos", "3");
					downloadedBytes = 0;
					errorCode = ERROR_CODE_FILE_DELETED;
					state = STATE_ERROR;
					notifyListeners();
					return;
				}
			} catch (Exception e) {
				// An MD5 mismatch is final: the file is deleted and no retry follows.
				if (e.getMessage() != null && e.getMessage().equals(
						"MD5_CHECKED_ERROE")) {

					File file = new File(saveDir);
					file.mkdirs();
					file = new File(saveDir, fileName);
					FileUtils.deleteQuietly(file);
					errorCode = ERROR_CODE_MD5_CHECK_FAILED;
					state = STATE_MD5_CHECKED_ERROE;
					notifyListeners();
					return;
				}

				if (this.cancelRequested) {
					markCancelled();
					return;
				}
				
				Logger.debug("DownloadTask", "Download task " + attempt
						+ " failed - " + e);
				// Attempts 1 and 2 sleep and retry; attempt 3 reports the network error.
				if (attempt > ATTEMPT_TIMES) {
					Logger.debug("DownloadTask", "socket timeout!!!");
					errorCode = ERROR_CODE_NETWORK_ERROR;
					state = STATE_ERROR;
					notifyListeners();
					return;
				}
				try {
					Thread.sleep(WAIT_BEFORE_RETRY);
				} catch (InterruptedException ie) {
					Logger.debug("DownloadTask",
							"Interrupted while sleeping to retry - " + ie);
				}
				// Checked again after the pause so that a cancel during the wait stops the task
				// before it reconnects.
				if (this.cancelRequested) {
					markCancelled();
					return;
				}
			} finally {
				// Runs on every exit from an attempt, including the returns, so each connection is
				// closed before the next RequesterFactory.create.
				closeConnection();
			}
		}
	}

	/**
	 * Keeps only the last path segment and treats backslashes as separators: "dir\\game.swf" gives
	 * "game.swf". null passes through, and "." or ".." is rejected.
	 */
	private static String toLocalFileName(String name) throws IOException {
		if (name == null) {
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (base.equals(".") || base.equals("..")) {
			throw new IOException("Invalid file name: " + name);
		}
		return base;
	}

	/**
	 * True when the game-info table has no icon for flashInfo.gameId; a gameId that is not an
	 * integer makes Integer.valueOf throw.
	 */
	public final boolean needsGameIcon() {
		boolean retVal = false;
		GameInfoTableManager gameInfoTable = ((GameInfoTableManager) ((DatabaseManager) AppEngine
				.getInstance().getComponent((byte) 4))
				.getTableManager("game_info"));
		if (gameInfoTable.queryIcon(Integer.valueOf(flashInfo.gameId).intValue()) == null) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Keeps the bytes and passes them to DownloadManager.saveGameInfo under the game id.
	 */
	public final void setIconData(byte[] data) {
		this.iconData = data;
		AppEngine.getInstance().getComponent((byte) 6);
		DownloadManager.saveGameInfo(data, flashInfo.gameId);
	}

	/**
	 * Fills and returns the same FileInfo on every call, so a reference from an earlier call sees
	 * later values; filePath joins saveDir and fileName directly.
	 */
	public final FileInfo getTaskInfo() {
		taskInfo.url = flashInfo.flashUrl;
		taskInfo.gameId = FlashInfo.parseGameIdFromUrl(taskInfo.url);
		taskInfo.taskUrl = getUrl();
		taskInfo.filePath = saveDir + this.fileName;
		taskInfo.size = totalBytes;
		taskInfo.downloadedSize = downloadedBytes;
		taskInfo.state = state;
		return taskInfo;
	}

}
