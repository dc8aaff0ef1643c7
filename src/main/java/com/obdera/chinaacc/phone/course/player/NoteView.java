/*
 * Builds and drives the player's notes panel. It lists the notes for the current courseware and
 * video, and lets the user add a note, append to one, edit one or delete one through course API
 * requests sent with Volley. When the device is online, notes are fetched from the server, written
 * to NoteDao, then read back from NoteDao into noteList and bound to a NoteAdapter; when it is
 * offline, the stored notes are shown instead. Saving builds a Note held as selectedNote, and
 * uploadNote and deleteNote read that note back through getNote(-1), so setSelectedNote or
 * selectNote must run before them. The fields noteId, isEditing and noteText carry the edit state
 * from the list's edit action through saveNote to a successful upload, which resets them.
 */
package com.obdera.chinaacc.phone.course.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.adapter.NoteAdapter;
import com.obdera.chinaacc.phone.course.model.Note;
import com.obdera.chinaacc.phone.course.player.data.NoteDao;
import com.obdera.chinaacc.phone.course.player.listener.PositionListener;
import com.obdera.classroom.cdelplayer.paper.TimePointManager;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.TrackingAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteView {

	/**
	 * Log tag, also used as the request-queue tag for upload and delete requests.
	 */
	private String logTag = "NoteUI";
	private View rootView;
	private ListView noteListView;
	private EditText contentEditText;
	private Button saveButton;
	private TextView actionButton;
	private boolean loading; 							// 是否正在加载内容
	/**
	 * Set by onEditClick; while true, saveNote keeps the chosen noteId instead of looking up the
	 * node at the play position. A successful upload clears it.
	 */
	private boolean isEditing = false;
	private ViewGroup noteLayout;
	private PositionListener listener;
	/**
	 * Replaced whole each time hasLocalNotes or the fetch error listener queries NoteDao; adapter
	 * positions index into it, so showNotes must follow a re-query for the two to match.
	 */
	private List<Note> noteList;
	/**
	 * The note that uploadNote and deleteNote act on; getNote(-1) returns it.
	 */
	private Note selectedNote;
	/**
	 * Play position; saveNote divides it by 1000 before looking up the node.
	 */
	private int playTime;								// 当前时间
	/**
	 * Trimmed editor text; in append mode saveNote prefixes it with the existing note's content.
	 */
	private String noteText = "";
	/**
	 * Node the note being saved belongs to; set by the time-point lookup or by onEditClick, and
	 * cleared after a successful upload.
	 */
	private String noteId;								// 笔记的节点ID
	private String videoId;								// 视频ID
	private String cwareId; 							// 课件ID
	private String userId; 								// 用户ID
	private Context context;
	private int mediaType;
	private TimePointManager paperManager;
	/**
	 * Closing hides the panel with GONE and sends -1 to the listener, not a play position.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			noteLayout.setVisibility(View.GONE);
			if (listener != null){
				listener.onPositionChanged(-1);
			}
		}
	};
	
	/**
	 * Switches the save button label between the empty-editor label and the save label as the text
	 * changes.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s == null || s.length() == 0){
				saveButton.setText("记笔记");
			} else {
				saveButton.setText("保 存");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Dismisses the soft keyboard bound to the panel's window before saving.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(noteLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			saveNote();
		}
	};
	
	public View getRootView(){
		return rootView;
	}
	
	public void setListener(PositionListener listener){
		this.listener = listener;
	}
	
	public void show(){
		noteLayout.setVisibility(View.VISIBLE);
	}
	public void hide(){
		// INVISIBLE keeps the panel's layout space, unlike the close button's GONE.
		noteLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Views are inflated and listeners bound at once, so the instance is usable right away; no
	 * notes are loaded until loadData is called.
	 */
	public NoteView(final Context context, int mediaType, 
			String cwareID, String videoId, int time, String userId){
		this.context = context;
		this.mediaType = mediaType;
		this.cwareId = cwareID;
		this.videoId = videoId;
		this.paperManager  = TimePointManager.getInstance(context);
		this.playTime = time;
		this.userId = userId;
		
		noteList = new ArrayList<Note>();

		initViews();
		bindListeners();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the caller attaches getRootView() itself.
		rootView = inflater.inflate(R.layout.note_layout, null);
		noteListView = (ListView) rootView.findViewById(R.id.noteListView);
		contentEditText = (EditText) rootView.findViewById(R.id.noteContent);
		saveButton = (Button)rootView.findViewById(R.id.saveNote);
		TextView title = (TextView)rootView.findViewById(R.id.titlebarTextView);
		title.setText("全部笔记");
		actionButton = (TextView) rootView.findViewById(R.id.actionButton);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("收起");
		
		// show, hide and the close button toggle this inner container, not rootView.
		noteLayout = (LinearLayout) rootView.findViewById(R.id.notelayout);
	}
	
	private void bindListeners(){
		
		contentEditText.addTextChangedListener(textWatcher);
		
		saveButton.setOnClickListener(saveClickListener);
		
		actionButton.setOnClickListener(closeClickListener);
				
		contentEditText.addTextChangedListener(textWatcher);

	}
	
	/**
	 * Returns early while isLoading is true; when online the server fetch also shows the notes,
	 * when offline stored notes are shown, and with neither it asks the user to connect.
	 */
	public void loadData() {
		if (isLoading()) {
			return;
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			fetchNotesFromServer();
		} else if (hasLocalNotes()) {
			showNotes();
		} else {
			ToastUtil.show(context, "请连接网络");
		}
	}
	
	/**
	 * 从服务器加载笔记
	 */
	private void fetchNotesFromServer(){
		
		Properties properties = ConfigManager.getInstance().getProperties();
		Map<String, String> pkeyParams = new HashMap<String, String>();
		String uid = UserSession.getUid();
		String time = DateUtil.formatDateTime(new Date());
		String ltime = AppPreferences.getInstance().getLtime();
		String version = DeviceInfo.getVersionName(context);
		String loginKey = AppPreferences.getInstance().getLoginKey();
		// MD5 over uid, cwareId, videoId, the literal "1" (also sent as platformSource), time,
		// version, the PERSONAL_KEY3 property and the login key, in that order; the same time and
		// version strings go into both the hash and the parameters.
		String pkey = Md5Util.md5Utf8(uid + cwareId + videoId + "1" + time
				+ version + properties.getProperty("PERSONAL_KEY3")
				+ loginKey);
		pkeyParams.put("pkey", pkey);
		pkeyParams.put("userID", uid);
		// nodeID is sent empty for a list request.
		pkeyParams.put("nodeID", "");
		pkeyParams.put("cwareID", cwareId);
		pkeyParams.put("videoID", videoId);
		pkeyParams.put("ltime", ltime);
		pkeyParams.put("platformSource", "1");
		pkeyParams.put("version", version);
		pkeyParams.put("time", time);
		String url = StringUtil.buildUrl(properties.getProperty("courseapi")
				+ "/mapi/versionm/aspware/getViewNodeContent", pkeyParams);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(logTag, response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject object = new JSONObject(response);
								// Only code "1" counts as success; any other code leaves the view
								// unchanged.
								if (object.has("code")
										&& "1".equals(object.getString("code"))) {
									JSONArray array = object
											.optJSONArray("cwareVideoList");
									// This local list shadows the field; the field is later
									// refilled from NoteDao, so the view shows what is stored, not
									// only this response.
									ArrayList<Note> noteList = new ArrayList<Note>();
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject noteJson = (JSONObject) array
													.get(i);
											Note note = new Note();
											note.setCwareId(noteJson
													.optString("cwareid"));
											note.setUserId(noteJson
													.optString("userid"));
											note.setNodeId(noteJson.optString(
													"nodeid").toString().trim());
											note.setTitle(noteJson
													.optString("nodetitle"));
											note.setContent(noteJson
													.optString("nodecontent"));
											String vid = noteJson
													.optString("videoid");
											// 三位的视频ID前补0
											if (vid != null && !"".equals(vid)
													&& vid.length() == 3) {
												// For example "123" becomes "0123"; IDs of any other
												// length pass through unchanged.
												vid = "0" + vid;
											}
											note.setVideoId(vid);
											noteList.add(note);
										}
										// Saves first, then re-queries so the adapter is bound to
										// the stored list; the list view is made visible even when
										// that query comes back empty.
										NoteDao.saveAll(noteList);
										if (hasLocalNotes()) {
											showNotes();
										}
										noteListView.setVisibility(View.VISIBLE);
									} else {
										// A response without a cwareVideoList array hides the
										// list.
										noteListView.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								// Parse failures are only printed; the view is left as it was.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(logTag, error.toString());
						// Falls back to stored notes, queried here with the userId given to the
						// constructor.
						noteList = NoteDao.queryNotes(cwareId, videoId, userId);
						if (noteList != null && noteList.size() > 0) {
							showNotes();
						} else {
							ToastUtil.show(
									context.getApplicationContext(),
									R.string.player_load_note_fault);
						}
					}
				});
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * 保存笔记并上传
	 */
	private void saveNote() {
		noteText = contentEditText.getText().toString().trim();
		// Rejects text that is empty after trimming and shows a prompt instead of saving.
		if (!StringUtil.isNotEmpty(noteText)
				|| noteText.replace(" ", "").replace("\n", "").length() <= 0) {
			ToastUtil.show(context, R.string.player_please_input_note);
			return;
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			// Over the player the position is read again here, as playback may have moved on since
			// the panel was built.
			if (context instanceof PlayController) {
				playTime = ((PlayController) context).getCurrentPlayPosition();
			}
			// New note: the node is found at the play position in seconds, for example playTime
			// 95400 gives getNodeIdAt(95). If that node already has a note, the new text is
			// appended after its content with six spaces between them, so each node keeps one
			// note.
			if (!isEditing) {
				noteId = paperManager.getNodeIdAt(playTime/1000);
				Note note = findNoteById(noteId);
				if (note != null) {
					noteText = note.getContent() + "      " + noteText;
				}
			}
			// Must come before uploadNote, which reads this note through getNote(-1).
			setSelectedNote(new Note(cwareId, videoId, noteId, "笔记", noteText, userId));
			uploadNote();
			// The tracking action is "videoplay_" for mediaType 0 and "audioplay_" for any other
			// value, followed by the insert path.
			String action = (mediaType == 0 ? "videoplay_" : "audioplay_") + "/mapi/versionm/aspware/insertViewNodeContent";
			TrackingAgent.courseUserNoteRecord(UserSession.getUid(), cwareId, videoId,playTime+"",noteText,noteId,action);
		} else {
			ToastUtil.show(context, R.string.global_no_internet);
		}
		 
	}

	/**
	 * 上传笔记
	 */
	private void uploadNote() {
		// The network is checked again here because uploadNote does its own check before sending.
		if (NetworkUtil.isNetworkAvailable(context)) {
			final Properties properties = ConfigManager.getInstance()
					.getProperties();
			String url = properties.getProperty("courseapi") + "/mapi/versionm/aspware/insertViewNodeContent";
			PostStringRequest request = new PostStringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Log.v(logTag, response);
							if (!TextUtils.isEmpty(response)) {
								try {
									JSONObject object = new JSONObject(response);
									if (object.has("code")
											&& "1".equals(object
													.getString("code"))) {
										// On success the editor and edit state are reset, and the
										// selected note is stored in NoteDao before the list is
										// reloaded from it.
										ToastUtil.show(context, R.string.player_upload_note_success);
										contentEditText.setText("");
										noteId = null;
										isEditing = false;
										noteText = "";
										NoteDao.save(getNote(-1));
										if (hasLocalNotes()) {
											showNotes();
										}
										noteListView.setVisibility(View.VISIBLE);
									} else {
										ToastUtil.show(context, R.string.player_upload_note_fault);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.v(logTag, error.toString());
							ToastUtil.show(context, R.string.player_upload_note_fault);
						}
					});
			try {
				// Parameters are put into the map from getParams() after the request is built and
				// before it is queued.
				Map<String, String> pkeyParams = request.getParams();
				Note note = getNote(-1);
				String noteUserId = note.getUserId();
				String nodeId = note.getNodeId();
				String noteCwareId = note.getCwareId();
				String noteVideoId = note.getVideoId();
				String nodeTitle = note.getTitle();
				// While editing, the content is noteText; otherwise it is the selected note's
				// content, which saveNote built from noteText, possibly with earlier content in
				// front.
				String nodeContent = (isEditing ? noteText : note.getContent());
				String ltime = AppPreferences.getInstance().getLtime();
				String version = DeviceInfo.getVersionName(context);
				String time = DateUtil.formatDateTime(new Date());
				String loginKey = AppPreferences.getInstance().getLoginKey();
				// Hash order: user, courseware, video, node, title, content, "1", time, version,
				// PERSONAL_KEY3 and login key.
				String pkey = Md5Util.md5Utf8(noteUserId + noteCwareId + noteVideoId
						+ nodeId + nodeTitle + nodeContent + "1" + time
						+ version + properties.getProperty("PERSONAL_KEY3") + loginKey);
				pkeyParams.put("userID", noteUserId);
				pkeyParams.put("nodeID", nodeId);
				pkeyParams.put("cwareID", noteCwareId);
				// videoID is encoded with encodeParam for the parameters but goes into the hash
				// unencoded.
				pkeyParams.put("videoID", StringUtil.encodeParam(noteVideoId));
				pkeyParams.put("nodeTitle", nodeTitle);
				pkeyParams.put("nodeContent", nodeContent);
				pkeyParams.put("ltime", ltime);
				pkeyParams.put("platformSource", "1");
				pkeyParams.put("version", version);
				pkeyParams.put("time", time);
				pkeyParams.put("pkey", pkey);
			} catch (AuthFailureError e) {
				// The request is still queued after this exception is printed.
				e.printStackTrace();
			}
			// add to queue
			BaseApplication.getInstance().addRequest(request,logTag);
		} else {
			ToastUtil.show(context, R.string.global_no_internet);
		}
	}

	/**
	 * 是否有本地笔记
	 * 
	 * @return
	 */
	private boolean hasLocalNotes() {
		// Besides answering, this replaces noteList with the notes stored for the current session
		// user; callers rely on that before showNotes.
		String uid = UserSession.getUid();
		noteList = NoteDao.queryNotes(cwareId, videoId, uid);
		if (noteList != null && noteList.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 显示笔记列表
	 */
	private void showNotes() {
		// A new adapter is built over the current noteList each time, and the item listener is
		// attached to it.
		adapter = new NoteAdapter(context, noteList);
		noteListView.setAdapter(adapter);
		adapter.setListener(this.noteItemListener);
	}

	private NoteAdapter adapter;
	/**
	 * Adapter row callbacks; each position indexes noteList through getNote.
	 */
	private NoteAdapter.NoteActionListener noteItemListener = new NoteAdapter.NoteActionListener() {
		@Override
		public void onSeeCourseClick(int position, View view) {
			try {
				Note note = getNote(position);
				if (note != null) {
					String nodeId = note.getNodeId();
					// The node's start time is multiplied by 1000 to match playTime's unit; a seek
					// is sent only when nodeId is non-null, time is not negative and a listener is
					// set.
					int time = paperManager.getTimeOfNode(nodeId) * 1000;
					if (nodeId != null && time >= 0 && listener != null) {
						listener.onPositionChanged(time);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onEditClick(int position, View view) {
			Note note = getNote(position);
			if (note != null) {
				String nodeId = note.getNodeId();
				
				// Loads the note into the editor with the cursor at the end; the next save sends
				// this text as the node's content instead of appending.
				contentEditText.setText(note.getContent());
				contentEditText.setSelection(contentEditText.getText().length());
				noteId = note.getNodeId();
				isEditing = true;
			}
		}
		
		@Override
		public void onTextClick(int position, View view) {
			// Toggles the row: if its delete and see-course area is showing, the selection is
			// cleared with -1, otherwise this row is selected; notifyDataSetChanged redraws the
			// rows.
			if (((View) view.getParent()).findViewById(R.id.delete_see_course).getVisibility() == View.VISIBLE) {
				adapter.setSelectedPosition(-1);
			} else {
				adapter.setSelectedPosition(position);
			}
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onDeleteClick(int position, View view) {
			// Selects the note first so that deleteNote's getNote(-1) returns it; an out-of-range
			// position leaves the earlier selection in place.
			selectNote(position);
			showDeleteConfirm("是否要删除该笔记？");
		}
	};
	
	private void showDeleteConfirm(String message) {
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener; only the positive button acts.
				if (which == AlertDialog.BUTTON_POSITIVE) {
					if (!NetworkUtil.isNetworkAvailable(context)) {
						ToastUtil.showLong(context, R.string.please_online_login);
					} else {
						deleteNote();
					}
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setTitle("提示").setPositiveButton("删除", dialogListener)
				.setNegativeButton("取消", dialogListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void deleteNote() {
		
		Properties properties = ConfigManager.getInstance()
				.getProperties();
		String url = properties.getProperty("courseapi") + "/mapi/versionm/aspware/deleteViewNodeContent";
		PostStringRequest request = new PostStringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.v(logTag, response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.has("code")
										&& "1".equals(object.getString("code"))) {

									// The note is removed locally only after the server reports
									// success, then re-queried and shown.
									NoteDao.delete(getNote(-1));

									hasLocalNotes();
									showNotes();
									ToastUtil.show(context,
											R.string.player_delete_note_success);
								} else {
									ToastUtil.show(context,
											R.string.player_delete_note_fault);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("NoteUI", error.toString());
						ToastUtil.show(context, R.string.player_delete_note_fault);
					}
				});
		try {
			Map<String, String> pkeyParams = request.getParams();
			Note note = getNote(-1);
			String time = DateUtil.formatDateTime(new Date());
			String uid = UserSession.getUid();
			String nodeId = note.getNodeId();
			String noteCwareId = note.getCwareId();
			String noteVideoId = note.getVideoId();
			String ltime = AppPreferences.getInstance().getLtime();
			String version = DeviceInfo.getVersionName(context);
			String loginKey = AppPreferences.getInstance().getLoginKey();
			// Hash order: uid, courseware, video, node, "1", time, version, PERSONAL_KEY3 and
			// login key.
			String pkey = Md5Util.md5Utf8(uid + noteCwareId + noteVideoId
					+ nodeId + "1" + time + version
					+ properties.getProperty("PERSONAL_KEY3") + loginKey);
			pkeyParams.put("userID", uid);
			pkeyParams.put("nodeID", nodeId);
			pkeyParams.put("cwareID", noteCwareId);
			pkeyParams.put("videoID", noteVideoId);
			pkeyParams.put("ltime", ltime);
			pkeyParams.put("platformSource", "1");
			pkeyParams.put("version", version);
			pkeyParams.put("time", time);
			pkeyParams.put("pkey", pkey);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().addRequest(request, logTag);
	}

	public void selectNote(int position){
		// Out-of-range positions, including -1, are ignored.
		if (position > -1 && position < this.noteList.size()) {
			selectedNote = noteList.get(position);
		}
	}

	public void setSelectedNote(Note note) {
		this.selectedNote = note;
	}
	
	/**
	 * Returns the list item for a valid position, otherwise selectedNote, so -1 means the selected
	 * note.
	 */
	public Note getNote(int position){
		if (position > -1 && position < this.noteList.size()) {
			return noteList.get(position);
		}
		return this.selectedNote;
	}

	public boolean isLoading() {
		return loading;
	}
	
	
	
	/**
	 * Returns the first note whose node ID equals nodeId, or null when the list or the ID is null
	 * or no note matches.
	 */
	public Note findNoteById(String nodeId){
		if (this.noteList == null || nodeId == null) {
			return null;
		}
		for (Note note : noteList) {
			if (note.getNodeId().equals(nodeId)) {
				return note;
			}
		}
		return null;
	}
}
