/*
 * Backs the download settings screen: annotated fields hold views from the settings layout, and
 * every control reads from or writes to the static DownloadConfig store. refreshSettings copies
 * saved values onto the check boxes and the media label. bindListeners attaches one shared
 * listener that writes each toggle back, and setupClickListeners wires the rows for clearing
 * closed-course downloads, opening client import, picking audio or video and picking a storage
 * root. Calling refreshSettings before bindListeners keeps its setChecked calls from re-saving
 * values or showing the HD warning. refreshDownloadPath and refreshImportPath fill the path and
 * free/total space labels.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ClientImportActivity;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.CourseFolder;
import com.obdera.chinaacc.phone.course.model.CwareSelection;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.TrackingAgent;

import io.vov.vitamio.utils.CPUUtils;

import java.io.File;
import java.util.List;
import java.util.Properties;

@ContentView(layoutId = R.layout.setting_download_layout)
public class DownloadSettingPresenter extends BaseInjectView {
	@ViewInject(viewId = R.id.download_check)
	private CheckBox downloadCheck;
	@ViewInject(viewId = R.id.download_url_check)
	private CheckBox downloadUrlCheck;
	@ViewInject(viewId = R.id.download_setting)
	private TextView downloadSettingText;
	@ViewInject(viewId = R.id.download_video_isType)
	private CheckBox videoTypeCheck;
	@ViewInject(viewId = R.id.download_default)
	private RelativeLayout defaultDownloadLayout;
	@ViewInject(viewId = R.id.modify_import)
	private RelativeLayout modifyImportLayout;
	
	@ViewInject(viewId = R.id.download_path_default)
	private RelativeLayout downloadPathLayout;
	@ViewInject(viewId = R.id.defaultDownloadSizeTextView)
	private TextView defaultDownloadSizeText;
	@ViewInject(viewId = R.id.defaultDownloadSizeTextView_total)
	private TextView defaultDownloadSizeTotalText;
	@ViewInject(viewId = R.id.defaultDownloadPathTextView)
	private TextView defaultDownloadPathText;
	
	@ViewInject(viewId = R.id.import_path)
	private TextView importPathText;
	@ViewInject(viewId = R.id.defaultInpormtSizeTextView_total)
	private TextView defaultImportSizeTotalText;
	@ViewInject(viewId = R.id.defaultInpormtSizeTextView)
	private TextView defaultImportSizeText;
	
	
	
	@ViewInject(viewId = R.id.service_client_mutual)
	private RelativeLayout serviceClientLayout;
	@ViewInject(viewId = R.id.download_delete)
	private RelativeLayout downloadDeleteLayout;

	@ViewInject(viewId = R.id.download_thread)
	private CheckBox downloadThreadCheck;

	@ViewInject(viewId = R.id.zhuTextView)
	private TextView zhuTextView;

	public DownloadSettingPresenter(Context context) {
		super(context);
		// The view is created here, before any refresh or bind method can run, since those methods
		// use the annotated view fields.
		createView(context);
	}

	@Override
	protected boolean usesActivityLayout() {
		return false;
	}

	/**
	 * Each box is set in both directions, so a checked state left over from an earlier call is
	 * cleared; setChecked fires an attached change listener only when the state actually flips.
	 */
	public void refreshSettings() {
		// 是否开启下载
		if (DownloadConfig.isDownloadCheck()) {
			downloadCheck.setChecked(true);
		} else {
			downloadCheck.setChecked(false);
		}

		// 默认下载视频类型
		String type = DownloadConfig.getDownloadVideoType();
		// Only the string "1" checks the HD box; "0", null or any other value leaves it unchecked,
		// and putting the constant first means equals cannot throw on null.
		if ("1".equals(type)) {
			videoTypeCheck.setChecked(true);
		} else {
			videoTypeCheck.setChecked(false);
		}

		// 是否下载原文档
		if (DownloadConfig.isDownloadUrlCheck()) {
			downloadUrlCheck.setChecked(true);
		} else {
			downloadUrlCheck.setChecked(false);
		}

		// 是否启动多线程下载
		if (DownloadConfig.isDownloadThreadCheck()) {
			downloadThreadCheck.setChecked(true);
		} else {
			downloadThreadCheck.setChecked(false);
		}

		// Mode 0 shows the video label and any other stored value shows audio, which matches the
		// two-item dialog below, where index 0 is video.
		if (DownloadConfig.getDownloadMediaCheck() == 0) {
			downloadSettingText.setText(R.string.setting_play_video);
		} else {
			downloadSettingText.setText(R.string.setting_play_audio);
		}
	}

	public void bindListeners() {
		// A single listener instance serves all four boxes and tells them apart by view id.
		SettingOnCheckedChange settingOnCheckedChange = new SettingOnCheckedChange();
		downloadCheck.setOnCheckedChangeListener(settingOnCheckedChange);
		downloadUrlCheck.setOnCheckedChangeListener(settingOnCheckedChange);
		videoTypeCheck.setOnCheckedChangeListener(settingOnCheckedChange);
		downloadThreadCheck.setOnCheckedChangeListener(settingOnCheckedChange);

	}

	public void setupClickListeners() {

		// Clearing needs confirmation; nothing is removed unless the dialog's confirm button is
		// pressed.
		downloadDeleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ExitDialog exitDialog = new ExitDialog(context);
				exitDialog.show();
				ExitDialog.ExitDialogView view = exitDialog.getContentView();
				String messageText = "请注意" + "\n"
						+ "将要清除所有已经关课的课程下载数据，本操作不可恢复，请确认！！！";
				SpannableString sb = new SpannableString(messageText);
				sb.setSpan(new AbsoluteSizeSpan(18, true), 0,
						"请注意".length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new AbsoluteSizeSpan(12, true), "请注意".length() + 1,
						messageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				view.messageView.setText(messageText);
				view.exitView.setText("确认");
				view.cancelView.setText("取消");

				// 确定清除数据
				exitDialog
						.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog closes first and the work runs on a new thread,
								// because it reads the database and deletes files, which would
								// otherwise block the UI thread.
								exitDialog.cancel();
								
								new Thread(){
									@Override
									public void run() {
										DownloadController controller = DownloadManager
												.getController();
										String packageId;
										// Records are looked up by user id and device id, so only
										// this user's downloads on this device are touched.
										String uid = UserSession.getUid();

										String udid = DeviceIdUtil.getDeviceId(context);
										List<CourseFolder> allDownloadCourses = DownloadDao
												.getAllDownloadCourses(uid, udid);
										for (CourseFolder courseFolder : allDownloadCourses) {
											List<CwareSelection> selections = courseFolder
													.getCwareSelections();
											for (CwareSelection cwareSelection : selections) {
												// 取当前课件的下载ID
												packageId = cwareSelection.getPackageId();
												String courseId = cwareSelection
														.getCourseId();
												// The controller's list is searched with an index
												// built from course id and package id; List.contains
												// matches it through DownloadIndex's equals.
												DownloadIndex downloadIndex = new DownloadIndex(
														courseId, packageId);
												// 在多线程中的记录也删除
												if (controller != null
														&& controller
																.getIndexList()
																.contains(
																		downloadIndex)) {
													// A matching queued task is paused before any file
													// is removed, so the downloader stops writing to it;
													// this happens for every listed selection, whatever
													// its status.
													cwareSelection
															.setDownloadIndex(downloadIndex);
													controller
															.pauseTask(cwareSelection);
												}

												// Only statuses "1" and "4" are removed: first the
												// database row, then a tracking report, then the
												// files. Other selections are at most paused.
												if ("1".equals(cwareSelection.getDownloadStatus())
														|| "4".equals(cwareSelection.getDownloadStatus())) {
													// 删除数据库记录
													DownloadDao
															.deleteDownload(
																	courseId,
																	packageId);
													// Errors from the tracking call are swallowed so
													// that one failed report does not stop the loop over
													// the remaining selections.
													try {
														TrackingAgent
																.courseUserDeleteVideoRecord(UserSession.getUid(),
																		cwareSelection.getCourseId(),
																		cwareSelection.getPackageId());
													} catch (final Exception e) {
													}
													// A path that StringUtil reports as empty is
													// skipped, so FileUtil.delete is only called with a
													// real location.
													if (StringUtil
															.isNotEmpty(cwareSelection
																	.getDownloadPath())) {
														FileUtil.delete(cwareSelection
																.getDownloadPath());
													}

												}
											}
										}
									}
								}.start();
								// This toast shows as soon as the thread starts, not when it
								// finishes, so it can appear while deletion is still running.
								ToastUtil.showToast(context, "清理成功！");
							}
						});

			}
		});

		serviceClientLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Import needs a connection; without one, a hint dialog with no icon is shown
				// instead of opening the activity.
				if(NetworkUtil.isNetworkAvailable(context)){
					Intent intent = new Intent(context, ClientImportActivity.class);
					context.startActivity(intent);
				}else{
					new HintDialogBuilder(context.getApplicationContext()).setIcon(0)
							.setMessage(R.string.global_no_internet).show();
				}
				
			}});
		
		
		defaultDownloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored mode, 0 or 1, preselects the matching item; a tap saves the choice at
				// once and closes the dialog without a confirm button.
				new AlertDialog.Builder(context)
						.setTitle("请选择默认下载模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "视频", "音频" },
								DownloadConfig.getDownloadMediaCheck(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (which == 0) {
											DownloadConfig
													.setDownloadMediaCheck(0);
											downloadSettingText.setText("视频");
										} else {
											DownloadConfig
													.setDownloadMediaCheck(1);
											downloadSettingText.setText("音频");
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消", null)
						.show();
			}
		});

		downloadPathLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage roots are reloaded on every click into the shared storagePaths field; a
				// null result makes the click do nothing.
				storagePaths = FileSpaceUtil.getStoragePaths();
				if (storagePaths != null) {
					// With only one root, the user is first offered a deeper search; with two or
					// more, the chooser opens directly.
					if (storagePaths.length == 1) {
						try {
							showSingleCardDialog();
						} catch (WindowManager.BadTokenException e) {
							// Showing a dialog throws BadTokenException when the window behind the
							// context is gone; catching it keeps a late click from crashing the
							// app.
							e.printStackTrace();
						}
						
					} else {
						try {
							showPathChooser();
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// 当只识别到一张存储卡时调用
			private void showSingleCardDialog() {
				// The search starts only from the positive button; cancel just closes the dialog.
				new AlertDialog.Builder(context)
						.setTitle("只识别了一张存储卡").setMessage("是否继续查找其他存储卡")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								})
						.setPositiveButton("查找",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										searchStorage();
									}
								}).show();
			}

			// 查找存储卡
			private void searchStorage() {
				// The progress dialog covers the slow scan. The thread replaces storagePaths and
				// then signals the handler, so any follow-up dialog is shown from the handler's
				// thread and not from the worker.
				progressDialog = new ProgressDialog(context);
              	 progressDialog.setMessage("正在查找...");
              	 progressDialog.show();
                 new Thread(){
                 	@Override
                 	public void run() {
                        storagePaths = FileSpaceUtil.searchStoragePaths();
                           handler.sendEmptyMessage(0);
                        }
                    }.start();
                }
            
            ProgressDialog progressDialog;
            // The handler is created when this click listener is constructed, so it is bound to
            // that thread's looper; the message code 0 is never checked.
            Handler handler = new Handler(){

           	 @Override
           	 public void handleMessage(Message msg) {
                   if(progressDialog != null && progressDialog.isShowing()){
                       progressDialog.cancel();
               }
                   // Fewer than two roots after the search means there is nothing new to choose,
                   // so a toast takes the place of the chooser.
                   if(storagePaths.length<2){
                	   ToastUtil.showToast(context, "未能识别其他存储卡！");
                   	return;
                   }else {
						try {
							showPathChooser();
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
                   }
           	 }
            	
            };

            
            private void showPathChooser() {
                // Passing -1 as the checked item means no entry starts selected, so the dialog
                // acts only on a tap.
                new AlertDialog.Builder(context)
                .setTitle("请选择默认下载路径")
                .setIcon(
                        android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                storagePaths,
                                -1,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The video and document folder names come from the
                                        // downloadpath and downloadnomediapath properties and are
                                        // appended under the chosen root; for example, root
                                        // /mnt/sdcard2 with a downloadpath of d gives
                                        // /mnt/sdcard2/d.
                                        Properties p = ConfigManager
                                                .getInstance().getProperties();
                                        
                                        String path = storagePaths[which];
                                        // 视频路径
                                        String videoPath = path
                                                + File.separator
                                                + p.getProperty("downloadpath");
                                        // 文档路径
                                        String docPath = path
                                                + File.separator
                                                + p.getProperty("downloadnomediapath");
                                        
                                        // 创建路径
                                        FileUtil
                                                .createDir(videoPath);
                                        FileUtil
                                                .createDir(docPath);
                                        
                                        // 如果下载路径创建失败或不可写，则启用安卓4.4模式
                                        if (!new File(videoPath)
												.exists()
												|| (!FileSpaceUtil.canWrite(videoPath + "/test") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
												// Example: root /storage/sdcard1 gives
												// /storage/sdcard1/Android/data/<package>/files/.
												videoPath = path
														+ File.separator
														+ "Android/data/"
														+ context
																.getPackageName()
														+ "/files/";
												try {
													// getExternalFilesDir asks the system to create this
													// app's external folder; the catch also covers the
													// null it returns when external storage is
													// unavailable.
													context.getExternalFilesDir(
															null).mkdirs();
												} catch (Exception e) {
													e.printStackTrace();
												}
												FileUtil
														.createDir(videoPath);
												// If the folder still does not exist, the user is
												// told to create it by hand, but the path is still
												// saved below.
												if (!new File(videoPath)
														.exists()) {
													ToastUtil
															.showLongToast(context,
																	"因Android 4.4以上版本限制，须手动创建"
																			+ videoPath);
												}
											} else {
												// Below 4.4 there is no fallback, and a null path
												// leads to the failure toast.
												videoPath = null;
											}
                                        }
										
										// Only the video path is saved; the document folder is
										// created but never stored in DownloadConfig.
										if (StringUtil.isNotEmpty(videoPath)) {
											// 保存新的下载路径配置
											DownloadConfig
													.setDownloadPath(videoPath);
											// Reads the saved path again so the labels show the
											// new location and its space.
											refreshDownloadPath();
                                        } else {
                                            ToastUtil
                                                    .showToast(context,
                                                            "修改下载路径失败！");
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNeutralButton("查找", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                        // The neutral button rescans, and the handler reopens this
                                        // chooser once two or more roots are found.
                                        searchStorage();
                                    }
                                })
                        .setNegativeButton("取消", null).show();
            }
		});
		
		
		
	}

	public void refreshDownloadPath() {
		// 下载路径
		String path = DownloadHelper.getDownloadPath();
		// Labels change only when the saved path is non-empty and exists on disk; otherwise they
		// keep their previous text.
		if (StringUtil.isNotEmpty(path) && new File(path).exists()) {
			defaultDownloadPathText.setText(path);
			defaultDownloadSizeText.setText(FileSpaceUtil.getAvailableSize(context, path));
			defaultDownloadSizeTotalText
			.setText(FileSpaceUtil.getTotalSize(context, path));
			// The note is shown only on 4.4 and later, where the app-folder fallback can apply.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				zhuTextView.setVisibility(View.VISIBLE);
			}else{
				zhuTextView.setVisibility(View.GONE);
			}
		}
		
	}
	
	public void refreshImportPath(){
		// The default passed to AppPreferences.getImportPath is the zippath property under
		// external storage, or empty when no card is present; whatever it returns is what gets
		// shown.
		String  pathToZip = "";
        // 判断是否有sd卡
        if (FileSpaceUtil.hasSdcard()) {
            pathToZip = Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + ConfigManager.getInstance().getProperties().getProperty("zippath");
        }
        
        String path = AppPreferences.getInstance().getImportPath(pathToZip);
        // The folder is created if it is missing, so the space queries below measure an existing
        // directory.
        if (!(new File(path).exists())) {
            new File(path).mkdirs();
        }
        importPathText.setText(path);
        defaultImportSizeTotalText
        .setText(FileSpaceUtil.getTotalSize(context, path));
        defaultImportSizeText.setText(FileSpaceUtil.getAvailableSize(context, path));
	}
	public void setModifyImportListener(View.OnClickListener listener){
		// The caller supplies the behaviour of the modify-import row; this class only exposes its
		// click hook.
		modifyImportLayout.setOnClickListener(listener);
	}
	

	// 存放创建列表框的SD卡路径
	private String[] storagePaths;
	
	private class SettingOnCheckedChange implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each case writes the new checked state straight to DownloadConfig, so changes
			// persist without a separate save step; ids not listed here are ignored.
			switch (buttonView.getId()) {
			case R.id.download_check:
				if (isChecked) {
					DownloadConfig.setDownloadCheck(true);
				} else {
					DownloadConfig.setDownloadCheck(false);
				}
				break;
			case R.id.download_url_check:
				if (isChecked) {
					DownloadConfig.setDownloadUrlCheck(true);
				} else {
					DownloadConfig.setDownloadUrlCheck(false);
				}
				break;
			case R.id.download_video_isType:
				if (isChecked) {

					// On a CPU without the checked feature, a warning is shown but "1" is still
					// saved, so the HD choice stays on.
					if (!CPUUtils.checkFeature()) {
						ToastHelper
								.showToastResource(context,
										ToastHelper.ToastType.WARNING,
										R.string.setting_not_support_hd);
					}

					DownloadConfig.setDownloadVideoType("1");
				} else {
					DownloadConfig.setDownloadVideoType("0");
				}
				break;
			case R.id.download_thread:
				if (isChecked) {
					DownloadConfig.setDownloadThreadCheck(true);
				} else {
					DownloadConfig.setDownloadThreadCheck(false);
				}
				break;
			default:
				break;
			}
		}

	}

}
