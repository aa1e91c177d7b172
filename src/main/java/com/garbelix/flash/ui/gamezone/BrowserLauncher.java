/*
 * Opens an H5 game's play URL in a suitable external browser, or else gets one installed.
 * openH5Game takes download URLs and a required version from the first item of type 2. It then
 * probes installed packages with isBrowserInstalled, which leaves the found version in
 * versionName, and falls back to findLocalApk, which leaves a matching archive in apkFile; each
 * field must be read right after its probe succeeds. If both fail, it hands the URLs to a
 * DownloadBrowserManager with this object as listener. A launch schedules a BrowserStartCheck and
 * reports onBrowserOpen; installs report onBrowserInstall and downloads report onBrowserLoading.
 */
package com.garbelix.flash.ui.gamezone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.browser.DownloadBrowserManager;
import com.garbelix.flash.engine.browser.DownloadOperateListener;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.model.H5BrowserInfo;
import com.garbelix.flash.model.TypeList;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 启动H5游戏浏览器
 * 
 */
public final class BrowserLauncher implements DownloadOperateListener {

	/**
	 * Static, so it is shared by every launcher; openH5Game overwrites it on each call and sets it
	 * to null when the play URL is null.
	 */
	private static Uri launchUri = null;//QQBrowser Uri
	String tag = "GametoH5";

	/**
	 * Written only when isBrowserInstalled finds a match, and kept as the first three characters,
	 * e.g. "4.1.2" becomes "4.1". openH5Game reads it right after that call, and BrowserStartCheck
	 * reads it again when it runs 5 seconds later.
	 */
	String versionName = ""; // 手机QQ浏览器版本号，取前3位数字
	/**
	 * Set only when findLocalApk returns true; callers dereference it right after a true result.
	 */
	private File apkFile;// 本地安装包
	private BroadcastReceiver installReceiver = null;
	private BrowserListener listener = null;// 回调
	/**
	 * Kept at ten times the scale of versionName, so it is divided by 10 before comparing, e.g. 35
	 * is compared as 3.5. It becomes -1 when no item of type 2 is found.
	 */
	private int browserVersion;// QQBrowser版本号
	private int gameId = 0;// 游戏ID

	/**
	 * Read by BrowserStartCheck to report a failed launch.
	 */
	StatisticsReporter statistics = (StatisticsReporter) AppEngine
			.getInstance().getComponent((byte) 1);

	private Context context = AppEngine.getInstance().getContext();

	/**
	 * 判断手机浏览器是否已经安装，并取出当前版本号
	 * 
	 * @param BrowserApkName
	 *            浏览器PacketName
	 * @return 浏览器是否已安装
	 */
	private boolean isBrowserInstalled(String BrowserApkName) {
		boolean ifBrowserInstalled = false;
		Logger.debug(tag, "BrowserApkName =" + BrowserApkName
				+ "!!!!!!!!!!!");
		// The whole installed-package list is scanned, and names are compared without regard to
		// case; the loop stops at the first match.
		List<PackageInfo> packageList = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS
						| PackageManager.GET_META_DATA
						| PackageManager.GET_SIGNATURES);

		for (Iterator<PackageInfo> it = packageList.iterator(); it.hasNext();) {
			PackageInfo info = it.next();
			if (info.packageName.equalsIgnoreCase(BrowserApkName)) {
				ifBrowserInstalled = true;
				versionName = info.versionName;// 取出手机浏览器的版本号
				// Three characters are enough for Float.valueOf to parse a value such as "3.8" in
				// openH5Game's version checks.
				versionName = versionName.substring(0, 3);
				Logger.debug(tag, "BrowserCurrentVersion = "
						+ versionName + "!!!!!!!");

				break;
			} else {
				ifBrowserInstalled = false;
			}
		}
		return ifBrowserInstalled;

	}

	/**
	 * 判断sd卡中是否已下载QQBrowser安装包
	 * 
	 * @param BrowserPackageName
	 *            浏览器pakcetName
	 * @param h5CurrentBrowserVersion
	 *            H5游戏所需浏览器版本号
	 * @return 是否有本地QQBrowser安装包
	 */
	private boolean findLocalApk(String BrowserPackageName,
			String h5CurrentBrowserVersion) {

		boolean hasLocalFile = false;
		// Only this fixed directory is searched; a missing or empty directory gives false.
		File sddDir = new File("/sdcard/GameZone/Browsers");
		if (sddDir.exists()) {
			File[] f = sddDir.listFiles();

			if (f != null && f.length != 0) {
				for (int i = 0; i < f.length; i++) {
					File tmpFile = f[i];
					int tmp = tmpFile.getName().length();
					String tmpName = tmpFile.getName();

					// Skips directories and any name whose last three characters are not "apk" in
					// any case.
					if (tmpFile.isDirectory()
							|| !tmpName.substring(tmp - 3, tmp)
									.equalsIgnoreCase("apk")) {// 非.apk文件

					} else {
						try {
							PackageInfo info = context
									.getPackageManager()
									.getPackageArchiveInfo(
											tmpFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
							Logger.debug(
									tag,
									"Float.valueOf(info.versionName) = "
											+ Float.valueOf(info.versionName
													.substring(0, 3))
											+ "!!!!!!!!!!!");
							Logger.debug(tag,
									"Float.valueOf(version)/10= "
											+ Float.valueOf(
													h5CurrentBrowserVersion)
													/ 10 + "!!!!!!!!!!!");
							// A match needs the same package and an archive version of at least
							// the required value divided by 10. Callers pass String.valueOf of a
							// float, so browserVersion 35 arrives as "35.0" and needs 3.5 or more;
							// the first archive that passes wins.
							if (info.packageName.equals(BrowserPackageName)
									&& Float.valueOf(info.versionName
											.substring(0, 3)) >= Float
											.valueOf(h5CurrentBrowserVersion) / 10) {
								// 已下载安装包的版本不低于所需版本

								apkFile = tmpFile;
								Logger.debug(tag, "f.getAbsolutePath() = "
										+ tmpFile.getAbsolutePath()
										+ "!!!!!!!!!!!!!!!");
								Logger.debug(
										tag,
										"QQBrowserApkFile.getAbsolutePath() = "
												+ apkFile.getAbsolutePath()
												+ "!!!!!!!!!!!!!!!");
								hasLocalFile = true;
								break;
							}
						} catch (Exception e) {
							// Any exception while reading one archive is printed and the scan
							// moves on to the next file.
							e.printStackTrace();
						}

					}
				}
			}
		}
		return hasLocalFile;
	}

	/**
	 * 设置监听器
	 * 
	 * @param l
	 *            监听器
	 */
	public void setListener(BrowserListener l) {
		listener = l;
	}

	/**
	 * 调用浏览器监听器中打开浏览器通知
	 */
	private void notifyBrowserOpened() {
		if (listener != null) {
			Logger.debug(tag, "callOnOpenBroswer");
			listener.onBrowserOpen();
		}
	}

	/**
	 * 调用浏览器监听器中loading时通知
	 */
	private void notifyBrowserLoading() {
		if (listener != null) {
			Logger.debug(tag, "callOnLoadingBroswer");
			listener.onBrowserLoading();
		}
	}

	/**
	 * A cancelled download is reported to the listener with the same onBrowserOpen callback as a
	 * successful launch.
	 */
	@Override
	public void onCancel() {
		notifyBrowserOpened();
	}

	/**
	 * 启动QQBrowser
	 * 
	 * @param h5info
	 *            h5浏览器支持信息
	 */
	public void openH5Game(TypeList h5info) {

		String H5GameUrl = h5info.playUrl;// QQBrowser启动地址
		gameId = h5info.gameId;
		// A null URL makes the whole method a no-op apart from clearing launchUri and logging.
		launchUri = H5GameUrl == null ? null : Uri.parse(H5GameUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Logger.debug(tag, "H5GameUrl = " + H5GameUrl + "!!!!!!!!!!");
		if (H5GameUrl == null) {
		} else {

			Logger.debug(tag,
					"h5info.h5BInfo.size()= " + h5info.items.size()
							+ "!!!!!!!!!!");
			int tmp = h5info.items.size();
			if (tmp == 0) {
			} else {
				String QQBrowserDownloadUrl = "";
				String MttBrowserDownloadUrl = "";
				// Only the first item of type 2 supplies the URLs and version. If none matches,
				// the last pass sets -1 and shows a dialog, so neither version branch below runs.
				for (int i = 0; i < tmp; i++) {

					Logger.debug(
							tag,
							"h5info.h5BInfo.get(i).bType = "
									+ ((H5BrowserInfo) h5info.items.get(i)).type
									+ "!!!!!!!!!!");
					if (((H5BrowserInfo) h5info.items.get(i)).type == 2) {
						Logger.debug(tag,
								"h5info.h5BInfo.get(i).bMttUrl = "
										+ ((H5BrowserInfo) h5info.items.get(i)).mttUrl
										+ "!!!!!!!!!");
						Logger.debug(tag,
								"h5info.h5BInfo.get(i).bQbxUrl = "
										+ ((H5BrowserInfo) h5info.items.get(i)).qbxUrl
										+ "!!!!!!!!!");
						MttBrowserDownloadUrl = ((H5BrowserInfo) h5info.items.get(i)).mttUrl;
						QQBrowserDownloadUrl = ((H5BrowserInfo) h5info.items.get(i)).qbxUrl;
						browserVersion = ((H5BrowserInfo) h5info.items.get(i)).version;
						break;
					} else {
						if (i == h5info.items.size() - 1) {
							browserVersion = -1;
							Logger.debug(tag, "no match index!!!!!!!!!!");
							AlertDialog
									.Builder b = new AlertDialog.Builder(
											context)
									.setTitle("提示")
									.setMessage("对不起，本平台不支持该游戏")
									.setPositiveButton("确定", null);
							b.show();
						}
					}
				}

				Logger.debug(tag, "QQBrowserVersion = " + browserVersion
						+ "!!!!!!!!!!");
				// For versions 0 to 39 the qbx package is tried first, then the mtt package, then
				// a local archive, then a download.
				if (browserVersion >= 0 && browserVersion < 40) {

					if (isBrowserInstalled("com.tencent.qbx")) {
						intent.setData(launchUri);
						// An installed qbx of version 4.1 or higher gets the VIEW action, aimed at
						// the activity findQqBrowserActivity resolves for the URL. Older versions
						// get the SHORTCUT action on the fixed SplashActivity; the game URL stays
						// attached as data in both cases.
						if (Float.valueOf(versionName) >= Float.valueOf("4.1")) { // 判断设备上已安装QQBrowser版本
							intent.setAction("com.tencent.QQBrowser.action.VIEW");// QQBrowser4.1版本以上，可直接跳转到相关游戏

							BrowserComponent component = findQqBrowserActivity(launchUri);
							if (component != null
									&& !TextUtils.isEmpty(component.activityName)) {
								intent.setClassName(component.packageName,
										component.activityName);
							}

						} else {
							intent.setAction("com.tencent.QQBrowser.action.SHORTCUT");// QQBrowser4.1版本以下只跳转首页
							intent.setClassName("com.tencent.qbx",
									"com.tencent.qbx.SplashActivity");
						}

						// Every successful launch path starts the activity, schedules the 5-second
						// check and notifies the listener, then returns.
						context.startActivity(intent);
						// 判断QQBrowser是否启动成功
						checkBrowserStarted("com.tencent.qbx",
								h5info.gameId);
						notifyBrowserOpened();
						return;
					} else {
						if (isBrowserInstalled("com.tencent.mtt")) {

							// The installed mtt version must reach the required value, e.g.
							// browserVersion 35 needs at least 3.5.
							if (Float.valueOf(browserVersion) / 10 <= Float
									.valueOf(versionName)) {
								intent.setData(launchUri);
								// mtt has three tiers: 3.8 and up uses the VIEW action with a
								// resolved activity; 3.4 up to 3.8 uses SHORTCUT on
								// SplashActivity; below 3.4 keeps ACTION_VIEW and targets
								// MainActivity.
								if (Float.valueOf(versionName) >= Float
										.valueOf("3.4")) {
									if (Float.valueOf(versionName) >= Float
											.valueOf("3.8")) {
										intent
												.setAction("com.tencent.QQBrowser.action.VIEW");
										BrowserComponent component = findQqBrowserActivity(launchUri);
										if (component != null
												&& !TextUtils
														.isEmpty(component.activityName)) {
											intent.setClassName(
													component.packageName,
													component.activityName);
										}
									} else {
										intent
												.setAction("com.tencent.QQBrowser.action.SHORTCUT");
										intent
												.setClassName("com.tencent.mtt",
														"com.tencent.mtt.SplashActivity");
									}
								} else {
									intent
											.setClassName("com.tencent.mtt",
													"com.tencent.mtt.MainActivity");
								}

								context.startActivity(intent);
								// 判断QQBrowser是否启动成功
								checkBrowserStarted(
										"com.tencent.mtt",
										h5info.gameId);
								notifyBrowserOpened();
								return;
							} else {
								// An mtt that is too old is replaced from a local mtt archive if
								// one is new enough; otherwise the mtt download URL is offered.
								if (findLocalApk(
										"com.tencent.mtt",
										String.valueOf(Float
												.valueOf(browserVersion)))) {
									openDownloadedFile("file://"
											+ apkFile.getAbsolutePath());
								} else {
									Logger.debug(
											tag, "should use  < 3.5 ");
									DownloadBrowserManager downloadManager = new DownloadBrowserManager();
									downloadManager
											.setDownloadOperateListener(this);
									notifyBrowserLoading();
									downloadManager.showUpdateDialog(
											MttBrowserDownloadUrl,
											H5GameUrl, true, true);
								}

							}
						} else {

							// With neither browser installed, a qbx archive is checked before an
							// mtt one. Short-circuiting leaves apkFile holding whichever matched
							// first, and that file is opened in the else branch.
							if (!findLocalApk(
									"com.tencent.qbx",
									String.valueOf(Float
											.valueOf(browserVersion)))
									&& !findLocalApk(
											"com.tencent.mtt",
											String.valueOf(Float
													.valueOf(browserVersion)))) {
								Logger
										.debug(tag,
												"download 4.0!!!!!!!!!!!!!!");
								DownloadBrowserManager downloadManager = new DownloadBrowserManager();
								downloadManager
										.setDownloadOperateListener(this);
								notifyBrowserLoading();
								downloadManager.showUpdateDialog(
										QQBrowserDownloadUrl, H5GameUrl,
										false, false);
							} else {
								openDownloadedFile("file://"
										+ apkFile.getAbsolutePath());
							}
						}
					}

				} else if (browserVersion >= 40) {

					if (isBrowserInstalled("com.tencent.qbx")) {
						// A new-enough qbx is always started with the SHORTCUT action on
						// SplashActivity, carrying the URL as data, whatever its version.
						if (Float.valueOf(browserVersion) / 10 <= Float
								.valueOf(versionName)) {
							intent.setData(launchUri);
							intent
									.setAction("com.tencent.QQBrowser.action.SHORTCUT");
							intent.setClassName("com.tencent.qbx",
									"com.tencent.qbx.SplashActivity");
							context.startActivity(intent);
							checkBrowserStarted("com.tencent.qbx",
									h5info.gameId);
							notifyBrowserOpened();
							return;
						} else {
							if (findLocalApk(
									"com.tencent.qbx",
									String.valueOf(Float
											.valueOf(browserVersion)))) {
								Logger
										.debug(
												tag,
												"QQBrowserApkFile.getAbsolutePath() = "
														+ apkFile
																.getAbsolutePath()
														+ "!!!!!!!!!!!!!!!");
								openDownloadedFile("file://"
										+ apkFile.getAbsolutePath());

							} else {
								DownloadBrowserManager downloadManager = new DownloadBrowserManager();
								downloadManager
										.setDownloadOperateListener(this);
								notifyBrowserLoading();
								downloadManager.showUpdateDialog(
										QQBrowserDownloadUrl, H5GameUrl,
										false, true);
							}
						}
					} else {
						if (findLocalApk(
								"com.tencent.qbx",
								String.valueOf(Float
										.valueOf(browserVersion)))) {
							Logger
									.debug(
											tag,
											"QQBrowserApkFile.getAbsolutePath() = "
													+ apkFile
															.getAbsolutePath()
													+ "!!!!!!!!!!!!!!!");
							openDownloadedFile("file://"
									+ apkFile.getAbsolutePath());
						} else {
							Logger.debug(tag,
									"download 4.0!!!!!!!!!!!!!!");
							DownloadBrowserManager downloadManager = new DownloadBrowserManager();
							downloadManager
									.setDownloadOperateListener(this);
							notifyBrowserLoading();
							downloadManager.showUpdateDialog(
									QQBrowserDownloadUrl, H5GameUrl,
									false, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Also part of DownloadOperateListener. The listener hears onBrowserInstall before the system
	 * package installer is started on the given file URI with the APK MIME type.
	 */
	@Override
	public void openDownloadedFile(String filePath) {
		if (listener != null) {
			Logger.debug(tag, "callOnInstallApk");
			listener.onBrowserInstall();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(filePath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 根据url查找支持处理该url的额QQBrowser模块
	 * 
	 * @param uri
	 *            url
	 * @return 几个QQBrowser模块的activity
	 */
	private BrowserComponent findQqBrowserActivity(Uri uri) {
		// Lists the activities that accept the VIEW action for this URI.
		Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW");
		intent.setData(uri);
		List<ResolveInfo> resolveInfos = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		int vSize = resolveInfos.size();
		if (vSize > 0) {
			BrowserComponent result = new BrowserComponent();
			// A qbx activity is returned at once. Otherwise the last mtt activity seen is kept,
			// and if neither package matches, the result has empty names, which callers skip
			// through their isEmpty check.
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName.contains("com.tencent.qbx")) {
					result.activityName = resolveInfo.activityInfo.name;
					result.packageName = resolveInfo.activityInfo.packageName;
					return result;
				} else if (packageName.contains("com.tencent.mtt")) {
					result.activityName = resolveInfo.activityInfo.name;
					result.packageName = resolveInfo.activityInfo.packageName;
				}
			}
			return result;
		}
		// Null only when no activity accepts the intent at all.
		return null;
	}

	/**
	 * 延时5000ms检查浏览器的状态，如果浏览器没有被启动，发送反馈信息
	 * 
	 * @param packageName
	 *            浏览器包名
	 * @param gameId
	 *            游戏ID
	 */
	private void checkBrowserStarted(String packageName, int gameId) {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one; the check runs 5000 ms later.
		new Handler().postDelayed(new BrowserStartCheck(this,
				packageName, gameId), 5000);
	}
}
