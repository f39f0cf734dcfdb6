/*
 * Shows a fixed catalogue of songs in a list and lets the user order a ringback tone, download a
 * full song or download a vibrate ring for a chosen entry through the CMMusic SDK interfaces.
 * Three parallel arrays hold titles, singers and catalogue IDs, all indexed by list position. Each
 * action goes through showParameterDialog, whose confirm button passes the ID to a
 * ParameterCallback that calls the SDK. A successful download-URL reply starts a worker thread
 * that downloads the file and reports start, success or failure as toasts through the shared
 * static handler. initHandler must run, as bindView does first, before any download posts a
 * message.
 */
package com.ralrelix.octopus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.Result;
import com.ralrelix.octopus.service.Download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MusicActivity extends BaseActivity {
	
	private Button backBtn;
	private ListView listView;
	
	private ImageView bao1_img;
	private ImageView bao2_img;
	private ImageView bao3_img;
	private ImageView bao4_img;
	private ImageView bao5_img;
	private ImageView bao6_img;
	private ImageView banner;
	
	private static final int DOWNLOAD_START = 110;
	private static final int DOWNLOAD_SUCCESS = 111;
	private static final int DOWNLOAD_FAIL = 112;
	/**
	 * Static, so it is shared by all instances and replaced each time initHandler runs; download
	 * threads read it when they post, so the most recently created handler receives their
	 * messages.
	 */
	private static Handler handler;
	
	/**
	 * Index i of musics, singers and music_no describes the same entry; bindView loops over
	 * musics.length and reads singers[i], and the click handlers read music_no[position], so the
	 * other two arrays must be at least as long as musics (17 entries each here).
	 */
	String musics[] = { 
			"等不来的你",
			"我一直在",
			"95之尊",
			"即将破晓",
			"我是吃货不是胖纸",
			"谁在意呢",
			"99号弄堂",
			"微微心动",
			"可惜你看不见",
			"母乳爱",
			"别让我喝太多酒",
			"我是你的收音机",
			"雨滴玫瑰",
			"扫灭蛮夷定河山（豫剧）",
			"劝我在家少在外（晋剧）",
			"但愿我主把兵排（豫剧）",
			"日头落西山（晋剧）"
	};
	
	String singers[] = {
			"夏后", 
			"夏后", 
			"夏后", 
			"夏后",
			"陈绍康",
			"夏后+W",
			"夏后",
			"夏后+JKai",
			"邓育彬",
			"徐靓",
			"依兴弛",
			"依兴弛",
			"苏子扬",
			"侯变芳",
			"姜技云",
			"侯变芳",
			"姜技云"
	};
	/**
	 * Catalogue IDs sent to the SDK; position 0 sends "60081602656" for "等不来的你".
	 */
	String music_no[] = {
			"60081602656" ,
			"60081602655" ,
			"60081602654" ,
			"60081602653" ,
			"60081602652" ,
			"60081602667" ,
			"60081602645" ,
			"60081602644" ,
			"60081602643" ,
			"60081602642" ,
			"60070400494" ,
			"60070400487" ,
			"60070400461" ,
			"60069801566" ,
			"60069801530" ,
			"60069801584" ,
			"60069801592" 
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Hands the layout to the base class's two-argument onCreate rather than the framework
		// one.
		super.onCreate(savedInstanceState, R.layout.activity_music);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void bindView() {
		// Created first so the handler exists before any download thread can post to it.
		initHandler();
		backBtn = (Button) bindViewById(R.id.back_btn);
		listView = (ListView) bindViewById(R.id.list);
		
		bao1_img = (ImageView) findViewById(R.id.bao1_img);
		bao2_img = (ImageView) findViewById(R.id.bao2_img);
		bao3_img = (ImageView) findViewById(R.id.bao3_img);
		bao4_img = (ImageView) findViewById(R.id.bao4_img);
		bao5_img = (ImageView) findViewById(R.id.bao5_img);
		bao6_img = (ImageView) findViewById(R.id.bao6_img);
		
		// The keys "music" and "name" must match the adapter's from array, which maps them to
		// music_tv and name_tv in item_music.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		for (int i=0; i<musics.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", musics[i]);
			hm.put("name", singers[i]);
			list.add(hm);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
				R.layout.item_music, new String[] { "music", "name"}, 
				new int[] { R.id.music_tv, R.id.name_tv});
		listView.setAdapter(simpleAdapter);
		
		// A row's three icon listeners are attached only when that row itself is clicked; each
		// later click replaces them, binding them to the newly clicked position.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ImageView cailing_img = (ImageView) view.findViewById(R.id.cailing_img);
				ImageView quanqu_img = (ImageView) view.findViewById(R.id.quanqu_img);
				ImageView lingsheng_img = (ImageView) view.findViewById(R.id.lingsheng_img);
				
				cailing_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("arg2"+position);
						// position is captured from onItemClick, so the dialog carries the ID of
						// the row whose icons were last armed.
						showParameterDialog("订购彩铃",  music_no[position], new ParameterCallback() {
							@Override
							public void callback(String musicId) {
								RingbackManagerInterface.buyRingbackByNet(MusicActivity.this, musicId, false,
										new CMMusicCallback<Result>() {
											@Override
											public void operationResult(Result result) {
												// A null result shows nothing; only the code
												// "000000" counts as success, and any other code
												// shows the SDK's message.
												if (null != result) {
													if (result.getResCode().equals("000000")) {
														Toast.makeText(getApplicationContext(), "订购成功！", Toast.LENGTH_LONG).show();
													} else {
														Toast.makeText(getApplicationContext(), "订购失败！" + result.getResMsg(), Toast.LENGTH_LONG).show();
													}
												}
											}
										});
							}
						});
						
					}
				});
				
				quanqu_img.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showParameterDialog("下载全曲",  music_no[position], new ParameterCallback() {
							@Override
							public void callback(String musicId) {
								FullSongManagerInterface.getFullSongDownloadUrlByNet(MusicActivity.this, musicId, false,
										new CMMusicCallback<DownloadResult>() {
											@Override
											public void operationResult(final DownloadResult downloadResult) {
												if (null != downloadResult) {
													if (downloadResult.getResCode().equals("000000")) {
														// The download blocks, so it runs on a new thread;
														// the SDK callback only starts it and returns.
														new Thread() {
															@Override
															public void run() {
																Message msg = Message.obtain();
																msg.what = DOWNLOAD_START;
																handler.sendMessage(msg);
																
																// Runs off the main thread. The UI is updated only
																// through handler messages: DOWNLOAD_START before the download
																// starts, then DOWNLOAD_SUCCESS when it returns true or DOWNLOAD_FAIL when
																// it returns false.
																boolean b = Download.download(downloadResult.getDownUrl(), musics[position] + ".mp3");
																
																if(b){
																	Message msg1 = Message.obtain();
																	msg1.what = DOWNLOAD_SUCCESS;
																	handler.sendMessage(msg1);
																}else{
																	Message msg2 = Message.obtain();
																	msg2.what = DOWNLOAD_FAIL;
																	handler.sendMessage(msg2);
																}
															}
														}.start();
														
														
													} else {
														// A non-success code reports only the SDK's message,
														// in a short toast.
														Toast.makeText(getApplicationContext(), downloadResult.getResMsg(), Toast.LENGTH_SHORT).show();
													}
												}
											}
										});
							}
						});
					}
				});
				
				lingsheng_img.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showParameterDialog("下载振铃",  music_no[position], new ParameterCallback() {
							@Override
							public void callback(String musicId) {
								Log.i("TAG", "musicId = " + musicId);
								VibrateRingManagerInterface.queryVibrateRingDownloadUrlByNet(MusicActivity.this, musicId, false,
										new CMMusicCallback<DownloadResult>() {
											@Override
											public void operationResult(final DownloadResult downloadResult) {
												if (null != downloadResult) {
													if (downloadResult.getResCode().equals("000000")) {
														new Thread(){
															public void run() {
																Message msg = Message.obtain();
																msg.what = DOWNLOAD_START;
																handler.sendMessage(msg);
																
																// Same flow as the full-song download, but the name
																// gains "(振铃)", so position 0 saves "等不来的你(振铃).mp3",
																// distinct from the full song's "等不来的你.mp3".
																boolean b = Download.download(downloadResult.getDownUrl(), musics[position] + "(振铃).mp3");
																
																if(b){
																	Message msg1 = Message.obtain();
																	msg1.what = DOWNLOAD_SUCCESS;
																	handler.sendMessage(msg1);
																}else{
																	Message msg2 = Message.obtain();
																	msg2.what = DOWNLOAD_FAIL;
																	handler.sendMessage(msg2);
																}
															}
														}.start();
														
													} else {
														Toast.makeText(getApplicationContext(), downloadResult.getResMsg(), Toast.LENGTH_SHORT).show();
													}
												}
											}
										});
							}
						});
					}
				});
				
			}
			
		});
		
		// item 选中
		listView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// When descendant focusability reads 0, it switches to FOCUS_AFTER_DESCENDANTS;
				// otherwise it passes through FOCUS_BLOCK_DESCENDANTS and ends at
				// FOCUS_BEFORE_DESCENDANTS, since only the second call's value remains.
				if (parent.getDescendantFocusability() == 0) {
					parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}else {
					parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the list takes focus before its children.
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		});
	}

	/**
	 * Intentionally empty; the list content is built in bindView from the arrays.
	 */
	@Override
	public void bindData() {
		
	}

	@Override
	public void bindListener() {
		// Closing uses the static/slide-to-bottom animation pair; onKeyDown repeats it for the
		// hardware back key.
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			}
		});
		
		// Each of bao1 to bao5 opens its own Baoyue activity, sliding in from the right while this
		// screen stays still.
		bao1_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MusicActivity.this, Baoyue1Activity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		bao2_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MusicActivity.this, Baoyue2Activity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		bao3_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MusicActivity.this, Baoyue3Activity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		bao4_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MusicActivity.this, Baoyue4Activity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
		bao5_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MusicActivity.this, Baoyue5Activity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_static);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same animation as backBtn and returns false without calling
		// super, so the base class never handles the back key; every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static, R.anim.slide_bottom_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives the catalogue ID only after the user confirms the dialog.
	 */
	interface ParameterCallback {
		void callback(String musicId);
	}

	/**
	 * The message reads "是否要" + title + "？…"; cancel has no listener, so it only dismisses, while
	 * confirm forwards music_no to callback, and a null callback makes confirm just close the
	 * dialog.
	 */
	void showParameterDialog(String title, final String music_no,
			final ParameterCallback callback) {
		new AlertDialog.Builder(this).setTitle(title).setMessage("是否要" + title + "？点击确定查看详细信息")
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.callback(music_no);
						}
					}
				}).show();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread calling initHandler, so the
		// toasts run there; dispatchMessage is overridden directly, switching on what and ignoring
		// unknown codes.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_START:
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG)
							.show();
					break;
				case DOWNLOAD_SUCCESS:
					// The folder in this toast is fixed text and is not taken from the download's
					// result.
					Toast.makeText(getApplicationContext(), "下载成功！/sdcard/八爪娱乐/music", Toast.LENGTH_LONG)
							.show();
					break;
				case DOWNLOAD_FAIL:
					Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
			}
		};
	}
	
}
