/*
 * Builds one Runnable per server call. Each public method fills a WebRequest with parameters, then
 * newWebRunnable pairs it with an endpoint path, a callback script and the JSON key the results
 * sit under. Running that Runnable posts to BASE_URL plus the path, and the shared WebHandler
 * passes the reply to the script. BASE_URL and CONFIG_URL are static, so every WebBinder reads the
 * same values, and WebService.onBind sets them before it hands out a binder. upLoadHead is the
 * exception: it sends at once and returns the parsed reply.
 */
package com.ralrelix.octopus.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;

import com.ralrelix.octopus.R;
import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.ObjectScript;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.net.WebRequest;
import com.ralrelix.pdm.util.Util;

import org.json.JSONObject;

public class WebBinder extends Binder {
	/**
	 * Prefix joined to each endpoint path. It is static, so it is set by WebService.onBind and
	 * changed by getHTTP for every instance.
	 */
	public static String BASE_URL;
	/** The server configuration file; WebService sets it from R.string.CONFIG_URL. */
	public static String CONFIG_URL;
	/**
	 * Created along with the binder, so the default Handler constructor ties it to the looper of
	 * the constructing thread. WebService.onBind creates the binder and onBind runs on the main
	 * thread, so script callbacks run there. All runnables from this binder share this handler.
	 */
	private WebHandler handler = new WebHandler();

	/**
	 * Reads BASE_URL at this moment, so a later change to BASE_URL does not affect runnables
	 * already built. The key names the array the handler unpacks for page and array scripts:
	 * "data" means the data field itself, and anything else means a field inside the data object.
	 * Object scripts and plain scripts ignore the key.
	 */
	protected WebRunnable newWebRunnable(WebRequest request, String url,
			Script script, String key) {
		WebRunnable runnable = new WebRunnable(BASE_URL, request, handler);
		runnable.setScript(script);
		runnable.setUrl(url);
		runnable.setKey(key);
		return runnable;
	}

	// Points BASE_URL at the server configuration file and fetches it as is
	public Runnable getHTTP(Script script) {
		// Overwrites the shared static, so every request built afterwards by any WebBinder uses
		// the configuration file as its base until onBind runs again. The empty path then makes
		// the runnable post to CONFIG_URL alone.
		BASE_URL = CONFIG_URL;
		WebRequest request = new WebRequest("");
		return newWebRunnable(request, "", script, "");
	}

	/**
	 * Pages through briefs for the given tags. Results come from data.channel_brief_infos, not
	 * from data directly.
	 */
	public Runnable getContentList(String uid, String tags, int current,
			int pagesize, PageScript script, String last_brief_info_date,
			Resources res) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", uid);
		// When tags is exactly the app name plus a comma (app name "X" and tags "X,", for
		// example), a fixed subscription tag string is sent instead. Any other value is passed
		// through Util.encode as given.
		request.setParameter("tags",
				Util.encode(tags.equals(res.getString(R.string.app_name) + ",") ? "我的订阅,"
						: tags));
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);
		// The date cursor is sent only past the first page. With current 1 or a null date an empty
		// string goes out; with current 2 and a stored date, that date goes out.
		request.setParameter("last_channel_brief_info_date",
				(last_brief_info_date == null || current == 1) ? "" : last_brief_info_date);
		return newWebRunnable(request, "label.do?method=myChannelBriefListV2",
				script, "channel_brief_infos");
	}
	/**
	 * type is passed through unchanged, tags go through Util.encode, and uid is sent raw.
	 */
	public Runnable takeTag(String uid, String tags, int type,
			Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", uid);
		request.setParameter("type", type);
		request.setParameter("tags",Util.encode(tags));
		return newWebRunnable(request, "user.do?method=userSubscription",
				script, "data");
	}
	public Runnable getMyTags(String uid, ArrayScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", uid);
		return newWebRunnable(request, "user.do?method=getUsetTags",
				script, "data");
	}
	public Runnable getCommandTags(String uid, ArrayScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", uid);
		return newWebRunnable(request, "label.do?method=recommendChannel",
				script, "data");
	}
	/**
	 * Fetches one brief, identified by its id and date. The reply's data object goes to
	 * ObjectScript.onItem.
	 */
	public Runnable getContent(String uid, String briefid,
			String briefdate, String tags, ObjectScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", uid);
		request.setParameter("tags", Util.encode(tags));
		request.setParameter("channel_brief_info_id", briefid);
		request.setParameter("channel_brief_info_date", briefdate);
		return newWebRunnable(request, "info.do?method=getBriefInfo",
				script, "data");
	}
	/**
	 * The three *_c_p values are fixed pairs sent on every call; only tags and uid vary.
	 */
	public Runnable getReCommentStar(String uid, String tags, ObjectScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("tags",  Util.encode(tags));
		request.setParameter("uid", uid);
		request.setParameter("star_c_p", "1,6");
		request.setParameter("them_c_p", "1,3");
		request.setParameter("topic_c_p", "1,6");
		return newWebRunnable(request, "label.do?method=recommendSubscription",
				script, "data");
	}
	/**
	 * Only name goes through Util.encode; email and password are sent as given.
	 */
	public Runnable login(String emal, String pw, String name,
			int type, Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("name", Util.encode(name));
		request.setParameter("email", emal);
		request.setParameter("password", pw);
		request.setParameter("type", type);
		return newWebRunnable(request, "user.do?method=login", script,
				"data");
	}

	/**
	 * The external id goes out as uuid and type as bind_type, alongside the encoded name and the
	 * avatar URL.
	 */
	public Runnable loginThird(String thridId, String name, int type,
			String imgurl, Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uuid", thridId);
		request.setParameter("name", Util.encode(name));
		request.setParameter("bind_type", type);
		request.setParameter("avatar_url", imgurl);
		return newWebRunnable(request, "user.do?method=bindLogin", script,
				"data");
	}

	/**
	 * Here the brief id goes through Util.encode, unlike in getContent, while the date is sent
	 * raw; serverId is sent as uid.
	 */
	public Runnable getComment(String serverId, String newsId,
			String newsDate, int current, int pagesize, PageScript pageScript) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverId);
		request.setParameter("channel_brief_info_id", Util.encode(newsId));
		request.setParameter("channel_brief_info_date", newsDate);
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);
		return newWebRunnable(request,
				"comment.do?method=getCommnetList", pageScript, "data");
	}

	/**
	 * Both the brief id and the comment text go through Util.encode. beComId goes out as
	 * decomment_id and beServerid as byuid.
	 */
	public Runnable reply(String serverid, String beComId,
			String newsTime, String newsId, String content, String beServerid,
			Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("decomment_id", beComId);
		request.setParameter("channel_brief_info_date", newsTime);
		request.setParameter("channel_brief_info_id", Util.encode(newsId));
		request.setParameter("comment_content", Util.encode(content));
		request.setParameter("byuid", beServerid);
		return newWebRunnable(request, "comment.do?method=setComment", script,
				"data");
	}

	/**
	 * Sends every value raw, none encoded; type goes out as dctype and zanId as propstampid.
	 */
	public Runnable zan(String serverid, String decom,
			String newsdata, String newsid, String comId, String byservertid,
			int type, String zanId, Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("decomment_id", decom);
		request.setParameter("channel_brief_info_date", newsdata);
		request.setParameter("channel_brief_info_id", newsid);
		request.setParameter("comment_id", comId);
		request.setParameter("byuid", byservertid);
		request.setParameter("dctype", type);
		request.setParameter("propstampid", zanId);
		return newWebRunnable(request, "user.do?method=propStamp", script,
				"data");
	}

	/**
	 * Only tag is encoded, and it goes out under the singular name tag rather than tags.
	 */
	public Runnable collect(String serverid, String tag,
			String newsid, int type, Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("tag", Util.encode(tag));
		request.setParameter("channel_brief_info_id", newsid);
		request.setParameter("type", type);
		return newWebRunnable(request, "user.do?method=setCollectInfo",
				script, "data");
	}

	public Runnable getCollectList( String serverid, int current,
			int pagesize, PageScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);
		return newWebRunnable(request, "user.do?method=getCollectList",
				script, "data");
	}

	public Runnable coreList(String serverid, int current,int pagesize,String tag,PageScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("current", current);
		request.setParameter("pagesize",pagesize);
		// A null tag leaves the parameter out entirely rather than sending an empty one.
		if (tag != null) {
			request.setParameter("tag", Util.encode(tag));
		}
		return newWebRunnable(request, "label.do?method=subscription",
				script, "data");
	}

	public Runnable getMyCom(String serverid, int current,
			int pagesize, PageScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);
		return newWebRunnable(request,
				"comment.do?method=getMyCommentList", script, "data");
	}

	public Runnable getMyZan(String serverid, int current,
			int pagesize, PageScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);
		return newWebRunnable(request, "user.do?method=getMyPropStamp",
				script, "data");
	}

	/**
	 * Shares the message endpoint with deleteMsg. Here type is 1 and message_id is empty, while
	 * deleteMsg sends type 2, a message id and paging fixed at 1 and 1.
	 */
	public Runnable getMsg(String serverid, int current,
			int pagesize, PageScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("type", 1);
		request.setParameter("message_id", "");
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);

		return newWebRunnable(request, "user.do?method=message", script,
				"data");
	}

	public Runnable deleteMsg(String serverid, String msgId,
			Script script) {
		WebRequest request = new WebRequest(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("type", 2);
		request.setParameter("message_id", msgId);
		request.setParameter("current", 1);
		request.setParameter("pagesize", 1);

		return newWebRunnable(request, "user.do?method=message", script,
				"data");
	}

	/**
	 * Runs the upload on the calling thread and returns its parsed reply instead of a Runnable. It
	 * takes no script and posts nothing through the handler. A null reply from upLoadImg gives
	 * null.
	 */
	public JSONObject upLoadHead(Context context, String filename, String serviceId,
			String password) {
		// Keeps the part after the last slash: "/sdcard/a/head.jpg" gives "head.jpg". A name with
		// no slash gives lastIndexOf -1, so start index 0 and the whole name.
		String file = filename.substring(filename.lastIndexOf("/") + 1,
				filename.length());
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serviceId);
		request.setParameter("password", password);
		request.setParameter("fieldname", "pic");
		request.setParameter("path", file);
		// Passes both the full path and the bare name. The target URL is built here rather than
		// through newWebRunnable.
		String str = request.upLoadImg(context, BASE_URL + "user.do?method=upload",
				filename, file);
		if (str == null) {
			return null;
		} else {
			return Util.newJsonObject(str);
		}

	}

	/**
	 * content goes through Util.encode; contact is sent as given.
	 */
	public Runnable sendfk(String uid, String contact, String content, Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", uid);
		request.setParameter("content",Util.encode(content));
		request.setParameter("contact",contact);
		return newWebRunnable(request, "user.do?method=feedback",
				script, "data");
	}
	
	/**
	 * Besides building the request, sets the static PDM.CHANNEL: first to a default literal, then
	 * to the channel entry in the app's manifest meta-data. If the package lookup throws, the
	 * default stays.
	 */
	public Runnable version(Context context, Script script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
        PDM.CHANNEL = "umeng";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            PDM.CHANNEL = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		// Only the platform string from resources is sent; the channel set above is not added to
		// this request.
		request.setParameter("platforms", context.getResources().getString(R.string.os_type));
		return newWebRunnable(request, "user.do?method=getVersion",
				script, "data");
	}
	/**
	 * Identifies the comment by its id, decomid and byserverid, plus the brief's id and date, all
	 * sent raw.
	 */
	public Runnable deleteCom( String serverid,
			String comid,String decomid, String byserverid, String newstime, String newsid, Script script ){
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("comment_id", comid);
		request.setParameter("channel_brief_info_date", newstime);
		request.setParameter("channel_brief_info_id", newsid);
		request.setParameter("decomment_id", decomid);
		request.setParameter("byuid", byserverid);
		return newWebRunnable(request, "comment.do?method=removeComment",
				script, "data");
	}
	
	/**
	 * Results come from data.children_comments, because the key is not "data"; comid goes out as
	 * decomment_id.
	 */
	public Runnable getChildCom( String serverid,String newsid,
			String newstime,String comid,int current,int pagesize,PageScript script ){
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("uid", serverid);
		request.setParameter("channel_brief_info_id", newsid);
		request.setParameter("channel_brief_info_date", newstime);
		request.setParameter("decomment_id", comid);
		request.setParameter("current", current);
		request.setParameter("pagesize", pagesize);
		return newWebRunnable(request, "comment.do?method=getChildrenCommnetList",
				script, "children_comments");
	}
	/**
	 * Sends fixed app name and key values. With an ArrayScript, the handler reads the array under
	 * data.config.
	 */
	public Runnable getSystemConfigInfo(ArrayScript script) {
		WebRequest request = WebRequest.getInstance(BASE_URL);
		request.setParameter("appname","optcus_app");
		request.setParameter("appkey","YOUR_APP_KEY");
		return newWebRunnable(request,"sys.do?method=getSystemConfigInfo", script, "config");
	}

}
