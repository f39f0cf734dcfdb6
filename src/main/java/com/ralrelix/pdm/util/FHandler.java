/*
 * Lets any thread change views by wrapping each call in a Runnable and posting it to this Handler.
 * The call then runs later on the thread whose Looper the handler was built on. Every method
 * returns at once, and the posted actions run in the order they were posted. Objects passed in are
 * used in whatever state they are in when the action runs.
 */
package com.ralrelix.pdm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * 通过post将界面操作放到Handler所在线程中执行<br/>
 */
public class FHandler extends Handler {

	public void layout(final View view, final int l, final int t, final int r, final int b) {
		post(new Runnable() {
			public void run() {
				view.layout(l, t, r, b);
			}
		});
	}

	public void setVisibility(final int visibility, final View... views) {
		post(new Runnable() {
			public void run() {
				// views is the caller's own array, so changes made to it before the action runs
				// take effect.
				for (View view : views) {
					view.setVisibility(visibility);
				}
			}
		});
	}

	public void addView(final ViewGroup group, final View view, final ViewGroup.LayoutParams params) {
		post(new Runnable() {
			public void run() {
				group.addView(view, params);
			}
		});
	}

	public void addView(final ViewGroup group, final View view) {
		post(new Runnable() {
			public void run() {
				group.addView(view);
			}
		});
	}

	public void addView(final ViewGroup group, final View view, final int index) {
		post(new Runnable() {
			public void run() {
				// index is applied when the action runs, after any earlier posted adds or removals
				// have shifted the children.
				group.addView(view, index);
			}
		});
	}

	public void toast(final Context activity, final String text, final int duration) {
		post(new Runnable() {
			public void run() {
				// duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
				Toast.makeText(activity, text, duration).show();
			}
		});
	}

	public void finish(final Activity activity) {
		post(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	public void scrollTo(final HorizontalScrollView scrollView, final int x) {
		post(new Runnable() {
			public void run() {
				// Only x changes here and y is forced to 0; the ScrollView overload below forces x
				// to 0 instead.
				scrollView.scrollTo(x, 0);
			}
		});
	}

	public void scrollTo(final ScrollView scrollView, final int y) {
		post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, y);
			}
		});
	}

	public void setBackgroundColor(final View view, final int color) {
		post(new Runnable() {
			public void run() {
				view.setBackgroundColor(color);
			}
		});
	}

	public void setBackgroundResource(final View view, final int resid) {
		post(new Runnable() {
			public void run() {
				view.setBackgroundResource(resid);
			}
		});
	}

	public void removeAllViews(final ViewGroup parent) {
		post(new Runnable() {
			public void run() {
				parent.removeAllViews();
			}
		});
	}

	public void removeViewAt(final ViewGroup parent, final int index) {
		post(new Runnable() {
			public void run() {
				// The index is checked against the children present when the action runs, not when
				// it is posted.
				parent.removeViewAt(index);
			}
		});
	}

	public void notifyDataSetChanged(final BaseAdapter adapter) {
		post(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setImageBitmap(final ImageView v, final Bitmap bitmap) {
		post(new Runnable() {
			public void run() {
				v.setImageBitmap(bitmap);
			}
		});
	}

	public void setAdapter(final ListView listview, final BaseAdapter adapter) {
		post(new Runnable() {
			public void run() {
				listview.setAdapter(adapter);
			}
		});
	}

	public void setText(final EditText text, final String s) {
		post(new Runnable() {

			public void run() {
				text.setText(s);
			}
		});

	}

	public void setSelection(final EditText editText, final String et) {
		post(new Runnable() {
			public void run() {
				Editable text = editText.getText();
				// The cursor goes to et's length, not to the EditText's. Posting setText(edit, s)
				// and then setSelection(edit, s) puts it at the end of s, because the two actions
				// run in order. If et is longer than the text at that point, the selection is out
				// of range and throws.
				Selection.setSelection(text, et.length());
			}
		});
	}

	public void setTextColor(final EditText editText, final int color) {
		post(new Runnable() {
			public void run() {
				editText.setTextColor(color);
			}
		});
	}

	public void setTextInputType(final EditText editText, final int type) {
		post(new Runnable() {
			public void run() {
				editText.setInputType(type);
			}
		});
	}

	public void setImageDrawable(final ImageView img, final Drawable drawable) {
		post(new Runnable() {
			public void run() {
				// Sets the drawable as the view's background, leaving its image content as it was.
				img.setBackgroundDrawable(drawable);
			}
		});
	}
}
