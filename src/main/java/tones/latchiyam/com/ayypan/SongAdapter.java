/*
 * Adapts the array of song Fields to list rows, each showing the field's capitalised file name and
 * an overflow button. Rows are recycled through a ViewHolder stored as the view tag, so each bind
 * only rewrites text and tags. The overflow button's tag is reset to the row's Field on every
 * bind, and the shared click listener reads it to know which song was tapped.
 */
package tones.latchiyam.com.ayypan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import tones.latchiyam.utils.SongsDetail;

public class SongAdapter extends BaseAdapter {

	Field[] fields;
	Context context;
	View.OnClickListener onClickListener;

	public SongAdapter(Context context, Field[] field, View.OnClickListener overflowlistener) {
		this.context = context;
		fields = field;
		this.onClickListener = overflowlistener;
	}

	@Override
	public int getCount() {
		return fields.length;
	}

	@Override
	public Field getItem(int position) {
		return fields[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = convertView.findViewById(R.id.text1);
			viewHolder.overFlow = convertView.findViewById(R.id.button_popup);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(SongsDetail.getCapsWord(SongsDetail.getFileName(getItem(position))));
		// Rebinding the tag here matters because a recycled view may still carry the Field of an
		// earlier row.
		viewHolder.overFlow.setTag(getItem(position));
		viewHolder.overFlow.setOnClickListener(onClickListener);
		return convertView;
	}

	static class ViewHolder {
		TextView textView;
		ImageView overFlow;
	}

}
