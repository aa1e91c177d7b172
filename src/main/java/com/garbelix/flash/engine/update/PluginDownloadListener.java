/*
 * Parses the response of a WUP task into the PluginRspInfo held by info. For task type 6 it
 * decodes the bytes as UTF-8, reads a status, then the rsp list, and copies the first non-null
 * plugin's URL, version, size, description and tips. It derives the file name and an MD5 from the
 * URL. The other task callbacks do nothing.
 */
package com.garbelix.flash.engine.update;

import MTT.PluginInfoNew;
import MTT.PluginRspNew;

import com.a.a.a.b_2;
import com.a.a.a.c_2;
import com.a.a.a.e;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.download.task.AbstractTask;
import com.garbelix.flash.engine.download.task.TaskListener;
import com.garbelix.flash.engine.download.task.WupTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 升级信息业务监听器
 */
final class PluginDownloadListener implements TaskListener {
	/**
	 * Must be set before onSucceeded, which reads info.info and info.task and fills the reply in
	 * place.
	 */
	PluginUpdateInfo info;

	@Override
	public void onStarted(AbstractTask task) {
	}

	@Override
	public void onProgress(AbstractTask task) {
	}

	@Override
	public void onPending(AbstractTask task) {
	}

	@Override
	public void onSucceeded(AbstractTask task) {
		if (task instanceof WupTask) {
            final String str = "MttR WUP onTaskCompleted" + " tasktype=" + Integer.toString(task.taskType);
			Logger.debug("AC", str);
			WupTask wupTask = (WupTask) task;
			try {
				switch (task.taskType) {
				// Only task type 6 is decoded; other types are logged and ignored.
				case 6: {
					byte[] data = wupTask.getResponseBytes();
					final e decoder = new e();
					((c_2) decoder).a("UTF-8");
					decoder.a(data);
					Integer ret = 0;
					if(info.info != null){ //  存放插件各信息的实体类
						// Fields are filled only when the task's state byte is 3; otherwise the
						// reply stays unchecked, so isUpdateAvailable returns false.
						if (info.task.state.byteValue() == 3) {
							info.info.setPluginChecked(true);
							
							try {
								// The status is read under the empty key; only 0 goes on to read
								// the rsp entry.
								ret = (Integer) decoder.c("", ret);
							} catch (b_2 e) {
								e.printStackTrace();
							}
							if ( ret != null &&  ret == 0 ) {
								PluginRspNew rsp = new PluginRspNew();
								try {
									rsp = (PluginRspNew) decoder.c("rsp", rsp);
								} catch (b_2 e) {
									e.printStackTrace();
								}
								Logger.verbose("Tiny", "PluginRspNew=" + (rsp == null));

								if( rsp != null){					
									ArrayList<PluginInfoNew> pluginInfoList = rsp.getVPlugins(); //返回的列表插件信息
                                    Logger.info("FlashPluginCheck", "onPlugin pluginInfoList size = " + pluginInfoList.size());
									Iterator iterator = pluginInfoList.iterator();
									String downloadUrl = "";
									// 只处理第一个非空的插件信息
									while (iterator.hasNext()) {
										PluginInfoNew curPlugin = (PluginInfoNew) iterator.next();
										if(curPlugin != null){
											info.info.setSDownLoadUrl(curPlugin.sDownloadUrl);
											info.info.setSVersion(curPlugin.sVersion);
											info.info.setIFileSize(curPlugin.iFileSize);
											downloadUrl = curPlugin.sDownloadUrl;
											// The plugin name is the URL after its last slash,
											// e.g. .../plug_v2.apk gives plug_v2.apk.
											String sPluginName = downloadUrl.substring(
													downloadUrl.lastIndexOf('/') + 1);
											info.info.setSPluginName(sPluginName);
										    info.info.setSDescription(curPlugin.sDescription);
											info.info.setSTips(curPlugin.sTip);
											sPluginName = info.info.getSPluginName();
											String md5 = "";
											String splitStr[] = {};
											// The MD5 is the part after the last underscore, cut
											// before .apk: plug_v2.apk gives v2, which is not 32
											// characters long, so md5 becomes empty and
											// isUpdateAvailable later returns false.
											splitStr = sPluginName.split("_");
											if(splitStr.length>0){
												sPluginName = splitStr[splitStr.length-1];
												splitStr = sPluginName.split(".apk");
												if(splitStr.length>0){
													md5 = splitStr[0];
												}
											}
											

											
											if (md5.length() != 32) {
												md5 = "";
											}
											
											info.info.setmMD5(md5);
											

                                            Logger.info("FlashPluginCheck", "Plugin Name = " + info.info.getSPluginName());
											Logger.info("FlashPluginCheck", "Flash Version = " + curPlugin.sVersion);
											Logger.info("FlashPluginCheck", "Flash iFileSize = " + curPlugin.iFileSize);
                                            Logger.info("FlashPluginCheck", "Flash sDownloadUrl = " + curPlugin.sDownloadUrl);
                                            Logger.info("FlashPluginCheck", "Flash sDescription = " + curPlugin.sDescription);
											break;
										}

									}
								}
							}
						}
					}
				}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	public void onFailed(AbstractTask task) {
	}
}
