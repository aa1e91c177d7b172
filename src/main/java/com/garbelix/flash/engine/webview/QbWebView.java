/*
 * A WebView that rewrites and routes game URLs, keeps session cookies in step between two hosts
 * and hands game launches to the app engine. loadUrl records currentUrl, aborts pending work, then
 * starts a helper thread or loads through loadUrlWithHeaders with identification headers. Threads
 * report through LoadCallbackImpl, whose messages LoadingStateHandler applies, updating
 * loadingCount and calling launchGame or superLoadUrl. startGame must set launchAction and
 * startOnLoad before that launch consumes them. goBack and reload steer around error, login and
 * delete pages.
 */
package com.garbelix.flash.engine.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.MimeTypeResolver;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.update.AppUpdate;
import com.garbelix.flash.ui.WebViewActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class QbWebView extends WebView {
	
	static byte[] nkey = null;
	
	/**
	 * Static, so one home URL is shared by every instance.
	 */
	private static String homeUrl = "";
	
	/**
	 * abortRequests aborts and clears pendingGet and uploadPost; uploadUri keeps the last upload
	 * target as the base URL of its response.
	 */
	URI uploadUri = null;
	HttpPost uploadPost = null;
	HttpGet pendingGet = null;

	/**
	 * Taken after the play-page rewrite but before the sid and host rewrites, so it can differ
	 * from the page loaded; goBack tests it for the player marker.
	 */
	private String currentUrl = "";
	private boolean startOnLoad = false;
	private String launchAction = null;
	
	/**
	 * Read and changed only in LoadingStateHandler, on the handler's thread.
	 */
	int loadingCount = 0;

	private Context context;
	WebViewCallback listener;
	private HttpLoader loader = new HttpLoader();
	// 消息处理
	Handler resultHandler = new LoadResultHandler(this);
	/**
	 * Created during construction with no Looper argument, so both handlers run on the
	 * constructing thread's Looper; callback posts to loadingHandler.
	 */
	Handler loadingHandler = new LoadingStateHandler(this);
	private LoadCallback callback = new LoadCallbackImpl(this);
	
	public QbWebView(final Context ct, WebViewCallback listener) {
		super(ct);

		context = ct;
		this.listener = listener;
		setWebViewClient(new BrowserWebViewClient(listener));
		
		setWebChromeClient(new WKWebChromeClient(listener));

		WebSettings qbSettings = getSettings();
		
		
		// The version is cut to its characters 1 to 3, e.g. "v1.2.3" gives "1.2", so it must be at
		// least four characters long.
		String extUa = "GameZone/" + AppInfo.getAppVersion().substring(1, 4)
						+ "/" + getSettings().getUserAgentString()
						+ AppInfo.getCpuMemInfo();
		Logger.debug("Frank", extUa);
		qbSettings.setUserAgentString(extUa);
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		setHorizontalScrollbarOverlay(true);
		setVerticalScrollbarOverlay(true);

		enablePlatformNotifications();
		
		// The same Q-GUID cookie, stored value or device GUID, goes to both hosts with a domain
		// attribute so subdomains receive it, then is synced.
		String cookie = "Q-GUID=" + ConfigStore.getString("QB_GUID", AppInfo.getGuid());
		String str = "; domain=.imtt.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT";
		CookieManager.getInstance().setCookie("imtt.qq.com", cookie + str);
		Logger.debug("Frank", "cookie set=" + cookie);
		
		str = "; domain=.html5.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT";
		CookieManager.getInstance().setCookie("html5.qq.com", cookie + str);
		Logger.debug("Frank", "cookie set=" + cookie);

		CookieSyncManager.getInstance().sync();
		// Below API 17 a page's script can reach any public method of the bridge by reflection.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(new AppUpdate(context), "plugin");
		}
	}

	/**
	 * 处理游戏跳转
	 */
	@Override
	public final void loadUrl(String url_str) {
		String urlString = url_str;
		Logger.debug("Frank", "load original=" + urlString);
		// Every call clears the pending file URI and reports a page start, even when a branch
		// below loads nothing.
		listener.onPageStarted();
		WebViewActivity.clearFileUri();
		
		if(urlString.contains("&fpmod=mrfpinternal")) {
			// 带特殊标记的游戏链接从 game 页改为 play 页
			urlString = urlString.replace("game?", "play?");
		}
		currentUrl = urlString;
		
		abortRequests();
		loader.abort();
		
		// qq.com 域名下路径包含 reportlocation 的 url 单独处理
		String urlHost = "";
		String urlPath = "";
		URL parsedUrl = null;
		// A malformed URL leaves host and path empty, so it skips the report-location branch and
		// takes the checks below.
		try {
			parsedUrl = new URL(urlString);
		} catch (MalformedURLException e) {
			Logger.debug("Frank", "not a url:" + urlString);
		}
		
		if(parsedUrl != null){
			urlHost = parsedUrl.getHost();
			urlPath = parsedUrl.getPath();
		}
				
		if(urlHost != null && urlPath != null 
				&& urlHost.contains("qq.com") && urlPath.contains("reportlocation")){
			NkeyFetchThread thread = new NkeyFetchThread(this, urlString);
			thread.start();
		} else {
			if (urlString.startsWith("http://wap.3g.qq.com/g/s?aid=wapsupport")) {    
				// getCookieValue returns the whole pair, so the URL gains e.g. "&sid=abc"; without
				// the cookie it loads unchanged.
				String sid = getCookieValue("sid");
				if (sid != null) {
					urlString += "&" + sid;
				}
			} else if (urlString.contains("qq.com/play") && Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				Pattern p = Pattern.compile("sid=[^&]*");
				Matcher m = p.matcher(urlString);
				// The match includes "sid=", so 28 characters means a value of at least 24; with
				// such a parameter or a sid cookie, LoadThread fetches the page and reports
				// through callback, otherwise it loads directly below.
				if (m.find() && m.group(0).length() >= 28) {
					new LoadThread(loader, urlString, callback).start();
					return;
				}
				if (getCookieValue("sid") != null) {
					new LoadThread(loader, urlString, callback).start();
					return;
				}
			} else if (urlString.contains("qb://player/x-shockwave-flash")){
				// Player URLs and the cookie-delete action are not loaded at all.
				return;
			} else if (urlString.startsWith("http://my.imtt.qq.com/u?action=doDeleteQCookie")) {  // 忽略
				return;
			} else if (urlString.startsWith("http://my.imtt.qq.com/u?action=doDelete")
					|| urlString.startsWith("http://my.html5.qq.com/u?action=doDelete")) {
				// An expiry in the past removes sid from both hosts, and msid from html5, before
				// the delete page itself loads.
				String str = "; domain=.imtt.qq.com; path=/; expires=Thu, 01-Jan-1970 00:00:00 GMT";
				CookieManager.getInstance().setCookie("imtt.qq.com", "sid=" + str);
				
				str = "; domain=.html5.qq.com; path=/; expires=Thu, 01-Jan-1970 00:00:00 GMT";
				CookieManager.getInstance().setCookie("html5.qq.com", "sid=" + str);
				CookieManager.getInstance().setCookie("html5.qq.com", "msid=" + str);
				
				CookieSyncManager.getInstance().sync();
			} else if (urlString.startsWith("http://my.imtt.qq.com/weblogin/s?aid=browserlogin")) {
				// e.g. a login URL ending "&g_ut=2" moves to the html5 host and ends
				// "&g_ut=3&btype=flashgame".
				urlString = urlString.replaceFirst("imtt", "html5");
				urlString = urlString.replace("&g_ut=1", "&g_ut=3&btype=flashgame");
				urlString = urlString.replace("&g_ut=2", "&g_ut=3&btype=flashgame");
			}
			Logger.debug("Frank", "load real=" + urlString);
			loadWithRequestHeaders(urlString);
		}
	}
	
	final void loadWithRequestHeaders(String url) {
		loadUrlWithHeaders(url, buildRequestHeaders());
	}
	
	final void loadUrlWithHeaders(String urlString, Map map) {	
		// From API 8 the two-argument WebView.loadUrl is invoked by reflection; only the
		// one-argument form is overridden, so the URL skips the rewriting. A failed call is only
		// logged and nothing loads; older APIs load without headers.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			try {
				Method m = getClass().getMethod("loadUrl", String.class, Map.class);
				m.setAccessible(true);
				m.invoke(this, urlString, map);
			} catch (Exception e) {
				Logger.debug("Frank", "can't invoke mWebView.loadUrl(url, map)");
			}
		} else {
			super.loadUrl(urlString);
		}
	}
	
	/**
	 * Below API 8 the map stays empty; otherwise it holds Q-UA, Q-GUID with the device GUID as
	 * fallback, and M-GUID. An exception part way keeps the headers put so far.
	 */
	static Map buildRequestHeaders() {
		Map map = new HashMap<String, String>();

		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			try {
				String qua = AppInfo.getReportParams();
				Logger.debug("Frank", "Q-UA=" + qua);
				map.put("Q-UA", qua);

				String qguid = ConfigStore.getString("QB_GUID", AppInfo.getGuid());
				Logger.debug("Frank", "Q-GUID=" + qguid);
				map.put("Q-GUID", qguid);

				String mguid = AppInfo.getGuid();
				Logger.debug("Frank", "M-GUID=" + mguid);
				map.put("M-GUID", mguid);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	public final void startGame(String launchAction, String url, boolean directLaunch) {
		this.launchAction = launchAction;
		this.startOnLoad = directLaunch;
		// The fields are set first because the load may end in launchGame, which reads and resets
		// them.
		loadUrl(url);
	}

	@Override
	public final void goBack() {
		Logger.info("Frank", "goback begin");
		WebViewActivity.clearFileUri();
		int diff = 1;

		WebBackForwardList webbfl = copyBackForwardList();
		// Missing history, current item, URL or title sends the view to the fallback index page
		// instead.
		if(webbfl != null && webbfl.getCurrentItem() != null 
				&& webbfl.getCurrentItem().getUrl() != null 
					&& getTitle() != null && getUrl() != null) { 
			while (canGoBackOrForward(-diff)) {
				if(webbfl.getItemAtIndex(webbfl.getCurrentIndex()-diff) != null
						&& webbfl.getItemAtIndex(webbfl.getCurrentIndex()-diff).getUrl() != null) {
					Logger.debug("Frank",
						"goback from=" + webbfl.getCurrentItem().getUrl());
					Logger.debug("Frank",
						"goback to=" + webbfl.getItemAtIndex(webbfl.getCurrentIndex()-diff).getUrl());
					Logger.debug("Frank", "title=" + getTitle());
					
					// A delete-action entry is never revisited; the html5 index loads in its
					// place.
					if (webbfl.getItemAtIndex(webbfl.getCurrentIndex()-diff).getUrl()
							.startsWith("http://my.html5.qq.com/u?action=doDelete")) {
						Logger.info("WKWebView", "disable goBack to DELETE_URL_HTML5");
						loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=0B0");
						return;
					}
					// From about:blank two steps are taken: with history A, B, about:blank the
					// view returns to A.
					if (this.getUrl().equals("about:blank")) {
						Logger.info("Frank", "goBack from ERROR_URL");
						diff++;
						break;
					}
					// On the imtt login page back is refused unless the title equals the fixed
					// string or currentUrl is a player URL.
					if (this.getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin") 
							&& !"浏览器帐号设置".equals(getTitle()) && !currentUrl.contains("qb://player/x-shockwave-flash")) {
						Logger.info("Frank", "goback disabled for jump");
						return;
					}
									
					// 当前为 qb 游戏地址时，跳过历史中的登录页继续回退
					if (currentUrl.contains("qb://player/x-shockwave-flash") 
							&& (webbfl.getItemAtIndex(webbfl.getCurrentIndex()-diff).getUrl().startsWith("http://my.imtt.qq.com/weblogin/s?aid=browserlogin") ||
									webbfl.getItemAtIndex(webbfl.getCurrentIndex()-diff).getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin"))) {
						Logger.info("Frank", "goback skip login and jump");
					} else {
						break;
					}
				} else {
					Logger.info("WKWebView", "null pointer");
					if (Build.VERSION.RELEASE.startsWith("1")) {
						loadUrl("http://fg.imtt.qq.com/index?g_from=0B0");
					} else {
						loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=0B0");
					}
					return;
				}
				diff++;
			}

			// With no entry at that distance the index page loads; a release starting with "1"
			// picks the imtt one, later releases the html5 one.
			if (this.canGoBackOrForward(-diff)) {
				this.goBackOrForward(-diff);
			} else {
				if (Build.VERSION.RELEASE.startsWith("1")) {
					loadUrl("http://fg.imtt.qq.com/index?g_from=0B0");
				} else {
					loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=0B0");
				}
			}
		}
		else {
			Logger.info("WKWebView", "null pointer");
			if (Build.VERSION.RELEASE.startsWith("1")) {
				loadUrl("http://fg.imtt.qq.com/index?g_from=0B0");
			} else {
				loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=0B0");
			}
		}
	}

	
	@Override
	public final void reload() {
		WebViewActivity.clearFileUri();
		
		// about:blank is replaced by homeUrl through the overridden loadUrl rather than reloaded.
		if ("about:blank".equals(this.getUrl())) {
			Logger.info("Frank", "reload from ERROR_URL");
			loadUrl(homeUrl);
		} else {
			super.reload();
		}
	}

	public final String getCurrentUrl() {
		return currentUrl;
	}
	
	// 停止加载并中止未完成的请求
	@Override
	public final void stopLoading() {
		// The listener always hears onPageFinished, even if nothing was loading.
		super.stopLoading();
		Logger.debug("Frank", "stopLoading=" + currentUrl);
		
		abortRequests();
		loader.abort();

		listener.onPageFinished();
	}

	// 中止未完成的请求
	private void abortRequests() {
		if (pendingGet != null) {
			pendingGet.abort();
			pendingGet = null;
		}
		if (uploadPost != null) {
			uploadPost.abort();
			uploadPost = null;
		}
	}
	
	public static String getHomeUrl() {
		return homeUrl;
	}
	public static void setHomeUrl(String s) {
		homeUrl = s;
	}

	// 将 html5.qq.com 的 sid cookie 同步到 imtt.qq.com
	public static void syncSidCookie() {
		String cookie = CookieManager.getInstance().getCookie("html5.qq.com");
		if (cookie == null) {
			cookie = "";
		}
		Logger.debug("Frank", "html5 cookie length=" + cookie.length());
		// The lookbehind lets sid match only at the start or after ';' or whitespace: in "msid=1;
		// sid=abc" it finds "sid=abc", copied to the imtt host.
		Pattern p = Pattern.compile("(?<![^;\\s])sid=[^;]*");
		Matcher m = p.matcher(cookie);
		if (m.find()) {
			String str = "; domain=.imtt.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT";
			CookieManager.getInstance().setCookie("imtt.qq.com", m.group() + str);
			Logger.debug("Frank", "cookie set=sid");
			CookieSyncManager.getInstance().sync();
		}
	}
	
	//取Cookie
	public static String getCookieValue(String key) {
		String cookie = null;
		
		// Android 1.x reads the imtt host and later releases html5; a null cookie becomes empty so
		// the match fails. The result is the whole "key=value" pair or null, and key enters the
		// pattern as is, so it must be a plain name.
		if (Build.VERSION.RELEASE.startsWith("1")) {
			cookie = CookieManager.getInstance().getCookie("imtt.qq.com");
		} else {
			cookie = CookieManager.getInstance().getCookie("html5.qq.com");
		}
		if (cookie == null) {
			cookie = "";
		}
		// The name must start a cookie, so "sid" does not match inside "msid=...".
		Pattern p = Pattern.compile("(?<![^;\\s])" + key + "=[^;]*");
		Matcher m = p.matcher(cookie);
		return m.find() ? m.group() : null;
	}

	// 处理 qb:// 游戏地址
	public final void processQbUrl(String url) {
		if (url == null) {
			Logger.info("Frank", "processQB url == null");
			return;
		}
		
		// The single-argument decode uses the platform default charset; sid is found in the
		// decoded text.
		String decoded = URLDecoder.decode(url);
		
		Pattern p = Pattern.compile("sid=[^&]*");
		Matcher m = p.matcher(decoded);
		if (m.find()) {
			String str = "; domain=.imtt.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT";
			CookieManager.getInstance().setCookie("imtt.qq.com", m.group() + str);
			Logger.debug("Frank", "cookie set=sid");
			CookieSyncManager.getInstance().sync();
		}
		
		// The marker is searched in the raw url, which must contain it: indexOf gives -1 otherwise
		// and substring(-1) throws.
		int qbEnd = url.indexOf("qb://player/x-shockwave-flash");
		String qbURL = url.substring(qbEnd);
		
		loader.parseParams(qbURL);
		
		launchGame();
		if (getUrl() != null && getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin")) {
			Logger.info("Frank", "qb from imtt-logout:goBack");
			goBack();
		}
		else if (getUrl() != null && getUrl().startsWith("http://my.html5.qq.com/weblogin/s?aid=browserlogin")) {
			Logger.info("Frank", "qb from html5-logout:goBack");
			goBack();
		} else {
			Logger.info("Frank", "qb from login:do nothing");
		}
	}

	//启动flash游戏
	final void launchGame() {
		Logger.debug("Tiny", "[StartGame] displayMod=" + loader.params.getString("displayMod")
				+ " zoom=" + loader.params.getString("zoom"));
		// Without a stored action the launcher gets android.intent.action.MAIN; the resets below
		// make each action and direct-launch flag apply to one launch only.
		AppEngine.getInstance().getLauncher().onBundleResult(context,
				launchAction == null ? "android.intent.action.MAIN" : launchAction, loader.params);
		if(this.startOnLoad) {
			listener.onHomeLoaded();
		}
		this.startOnLoad = false;
		this.launchAction = null;
	}

	// 直接调用 WebView 的 loadUrl
	void superLoadUrl(String urlString) {
		// No rewriting, aborts or start report happen here, unlike loadUrl.
		super.loadUrl(urlString);
	}
	
	public final void uploadAvatar(String uriStr) {
		Logger.info("Frank", "uploadAvatar");
		listener.onPageStarted();

		new PageLoadThread(this, uriStr).start();
	}

	// 以 multipart 方式上传头像文件，并显示服务器返回的页面
	final void doUploadAvatar(String url) {
		try {
			uploadUri = new URI(url);
			// Needs a pending file URI from WebViewActivity: the name is its decoded text after
			// the last '/', and the MIME type comes from its extension, text/html if none
			// resolves.
			String fileName = Uri.decode(WebViewActivity.getFileUri().toString())
					.substring(Uri.decode(WebViewActivity.getFileUri().toString()).lastIndexOf("/") + 1);
			String mimeType = MimeTypeResolver.getInstance()
					.getMimeType(MimeTypeMap.getFileExtensionFromUrl(WebViewActivity.getFileUri().toString()));
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("Charset", "UTF-8");
			// uploadPost sits in the field, so abortRequests can cancel this upload.
			HttpClient client = new RedirectAwareHttpClient(this, httpParams);
			uploadPost = new HttpPost(url);
			uploadPost.addHeader("User-Agent", AppInfo.getUserAgent());
			uploadPost.setHeader("Q-UA", ConfigStore.getString("QB_QUA", AppInfo.getReportParams()));
			uploadPost.setHeader("Cookie", getCookieValue("sid"));
			uploadPost.setHeader("Q-GUID", ConfigStore.getString("QB_GUID", AppInfo.getGuid()));
			uploadPost.setHeader("M-GUID", AppInfo.getGuid());
			uploadPost.setHeader("Connection", "Keep-Alive");
			uploadPost.setHeader("Charset", "UTF-8");
			// This boundary must equal the text after "--" in the body's delimiter lines.
			uploadPost.setHeader("Content-Type", "multipart/form-data" + "; boundary=" + "--------------et567z");

			StringBuilder head = new StringBuilder();
			head.append("--");
			head.append("--------------et567z");
			head.append("\r\n");
			head.append("Content-Disposition: form-data; name=\"image_file\"; filename=\"" + fileName + "\"\r\n");
			head.append("Content-Type: " + (mimeType == null ? "text/html" : mimeType) + "\r\n\r\n");
			Logger.debug("Frank", "filename=" + fileName);
			Logger.debug("Frank", "mimeType=" + mimeType);

			String path = WebViewActivity.getFileUri().getSchemeSpecificPart();
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
			// available() sizes the buffer and one read must fill it; a short read throws
			// IOException, which the catch only prints.
			int available = in.available();
			byte[] fileData = new byte[available];
			if (available != in.read(fileData)) {
				throw new IOException("读取文件不正确");
			}
			in.close();

			StringBuilder tail = new StringBuilder();
			tail.append("\r\n");
			tail.append("--");
			tail.append("--------------et567z");
			tail.append("--\r\n");

			byte[] headBytes = head.toString().getBytes();
			byte[] tailBytes = tail.toString().getBytes();
			// Head, file, tail: with a 120-byte head and a 1000-byte file, the file goes at offset
			// 120 and the tail at 1120.
			byte[] body = new byte[headBytes.length + fileData.length + tailBytes.length];
			System.arraycopy(headBytes, 0, body, 0, headBytes.length);
			System.arraycopy(fileData, 0, body, headBytes.length, fileData.length);
			System.arraycopy(tailBytes, 0, body, fileData.length + headBytes.length, tailBytes.length);
			Logger.debug("Frank", "" + body.length);

			uploadPost.setEntity(new ByteArrayEntity(body));
			Logger.info("Frank", "execute start");
			HttpResponse response = client.execute(uploadPost);
			Logger.info("Frank", "execute end");
			HttpEntity entity = response.getEntity();
			String html = entity != null ? readStream(entity.getContent()) : "";
			WebViewActivity.clearFileUri();
			// The upload URL serves as base and history URL, so relative links in the response
			// resolve against it.
			loadDataWithBaseURL(uploadUri.toString(), html, "text/html", "utf-8", uploadUri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String readStream(InputStream stream) {
		StringBuffer sb = new StringBuffer();
		String line = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(stream));
		try {
			// Each line gets '\n' appended, adding a trailing one; an IOException stops reading
			// and returns the text so far.
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException err) {
			Logger.error("Frank", "IOException");
		}
		return sb.toString();
	}
}
