/*
 * Feeds the player's note list from a list of Note, showing each note's title and content. The row
 * whose index equals selectedPosition also shows its action panel. Taps on the content,
 * see-course, edit and delete are passed to the listener together with the row's position.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.Note;

import java.util.List;

/**
 * 播放器笔记列表：点击笔记展开“看课/编辑/删除”，一次只展开一行
 */
public class NoteAdapter extends BaseAdapter {
	private Context context;
	private List<Note> notes;
	/**
	 * -1 means no row is expanded; since only one index is stored, at most one row can show its
	 * actions.
	 */
	private int selectedPosition = -1;
	private NoteActionListener listener;

	public interface NoteActionListener {
		void onSeeCourseClick(int position, View view);

		void onEditClick(int position, View view);

		void onTextClick(int position, View view);

		void onDeleteClick(int position, View view);
	}

	public NoteAdapter(Context context, List<Note> notes) {
		this.context = context;
		this.notes = notes;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged before the rows change.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setListener(NoteActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return notes == null ? 0 : notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(context, R.layout.note_list_item, null);
		Note note = notes.get(position);
		((TextView) view.findViewById(R.id.note_title)).setText(note.getTitle());
		TextView content = (TextView) view.findViewById(R.id.note_content);
		content.setText(note.getContent());
		// Set on every bind, because a recycled row may have been shown expanded for another
		// position.
		view.findViewById(R.id.delete_see_course)
				.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
		// New listeners are attached on each bind so they capture this row's position and not the
		// position the recycled view had before.
		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if (listener != null) listener.onTextClick(position, v);
			}
		});
		view.findViewById(R.id.see_course).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onSeeCourseClick(position, v);
			}
		});
		view.findViewById(R.id.edit_note).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onEditClick(position, v);
			}
		});
		view.findViewById(R.id.delete_note).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onDeleteClick(position, v);
			}
		});
		return view;
	}
}
