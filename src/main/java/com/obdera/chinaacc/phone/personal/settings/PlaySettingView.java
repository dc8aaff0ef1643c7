/*
 * Backs the playback settings page. refreshPlaySettings copies saved values from AppPreferences,
 * PlayerConfig and ConfigManager onto checkboxes and labels, and bindCheckListeners writes each
 * checkbox change back. onViewReady adds handlers for the rows that open choice dialogs, for the
 * hardware box, and for a hidden six-tap gesture on the player row. Which player rows are visible
 * depends on the isAcc property and the static Vitamio flag. The gesture sets that flag and
 * switches the same rows refresh would show. Public setters let outside code fill the speed-up
 * status, handout text size and background labels.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.app.util.ToastHelper.ToastType;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.frame.account.ConfigManager;

import io.vov.vitamio.utils.CPUUtils;

/**
 * 设置里的播放设置view
 */
@ContentView(layoutId = R.layout.setting_play_layout)
public class PlaySettingView extends BaseInjectView {

    // 使用在线考试
    @ViewInject(viewId = R.id.use_exam)
    private CheckBox useExamCheck;

    // 播流量提醒
    @ViewInject(viewId = R.id.play_check)
    private CheckBox playCheck;

    // 使用系统播放器播放视频
    @ViewInject(viewId = R.id.use_system_player)
    private CheckBox useSystemPlayerCheck;

    // 播放优清
    @ViewInject(viewId = R.id.play_video_isType)
    private CheckBox videoTypeCheck;

    // 播放加速
    @ViewInject(viewId = R.id.play_video_domain)
    private CheckBox videoDomainCheck;

    // 显示时间点
    @ViewInject(viewId = R.id.play_show_pointime)
    private CheckBox showPointTimeCheck;

    // 显示视频模式
    @ViewInject(viewId = R.id.play_model)
    private TextView playModeText;

    // 画质
    @ViewInject(viewId = R.id.tv_chrominance)
    private TextView chrominanceText;

    @ViewInject(viewId = R.id.rl_chrominance)
    private RelativeLayout chrominanceLayout;// 画质

    @ViewInject(viewId = R.id.play_default)
    private RelativeLayout defaultPlayLayout;// 默认播放模式

    @ViewInject(viewId = R.id.player_select_layout)
    private RelativeLayout playerSelectLayout;// 播放器选择

    @ViewInject(viewId = R.id.speedup_status_tv)
    private TextView speedupStatusText;// 加速

    @ViewInject(viewId = R.id.speedup_rl)
    private RelativeLayout speedupLayout;// 视频加速

    @ViewInject(viewId = R.id.rl_hardware_speedup)
    private RelativeLayout hardwareSpeedupLayout;// 是否加速显示

    /**
     * Holds the inverse of the isUseRgbDisplay preference: checked means RGB display is off.
     */
    @ViewInject(viewId = R.id.hardware_speedup_display)
    private CheckBox hardwareSpeedupCheck;// 是否加速显示

    @ViewInject(viewId = R.id.player_select_linetwo)
    private View playerSelectDivider;// 视频加速分割线

    @ViewInject(viewId = R.id.rl_jiangyi_background_color)
    private RelativeLayout backgroundColorLayout;// 讲义背景颜色布局

    @ViewInject(viewId = R.id.tv_jiangyi_background_color)
    private TextView backgroundColorText;// 讲义背景颜色

    @ViewInject(viewId = R.id.rl_jiangyi_text_size)
    private RelativeLayout textSizeLayout;// 讲义字体大小布局

    @ViewInject(viewId = R.id.tv_jiangyi_text_size)
    private TextView textSizeText;// 讲义字体大小

    public boolean debugUnlocked = false;
    // 最近6次点击播放器选择的时间
    long[] tapTimes = new long[6];

    public PlaySettingView(Context context) {
        super(context);
        createView(context);
    }

    @Override
    protected boolean usesActivityLayout() {
        return false;
    }

    /**
     * 设置check 的显示状态
     */
    public void refreshPlaySettings() {

        // Each block mirrors one stored value. The if/else ones always set the box or label one
        // way or the other.
        if (AppPreferences.getInstance().isUseSysMediaPlayer()) {// 使用系统播放器播放视频
            useSystemPlayerCheck.setChecked(true);
        } else {
            useSystemPlayerCheck.setChecked(false);
        }

        // Media check 0 shows the video string and any other value the audio string. This matches
        // the dialog, where index 0 is 视频 and 1 is 音频.
        if (AppPreferences.getInstance().getMediaCheck() == 0) {// 显示播放模式
            playModeText.setText(R.string.setting_play_video);
        } else {
            playModeText.setText(R.string.setting_play_audio);
        }

        // Chrominance 1 shows 32位, 0 or any other non-negative value shows 16位, and a negative
        // value empties the label.
        if (AppPreferences.getInstance().getChrominance() >= 0) {
            if (1 == AppPreferences.getInstance().getChrominance()) {
                chrominanceText.setText("32位");
            } else {
                chrominanceText.setText("16位");
            }
        } else {
            chrominanceText.setText("");
        }

        // Inverted mapping: a stored RGB display flag unchecks the hardware speed-up box.
        if (AppPreferences.getInstance().isUseRgbDisplay()) {
            hardwareSpeedupCheck.setChecked(false);
        } else {
            hardwareSpeedupCheck.setChecked(true);
        }

        if (AppPreferences.getInstance().isPlayCheck()) {
            playCheck.setChecked(true);
        } else {
            playCheck.setChecked(false);
        }

        // The video type is stored as the string "1" or "0". Only "1" checks the box, so null or
        // any other string reads as unchecked.
        if ("1".equals(AppPreferences.getInstance().getPlayVideoType())) {
            videoTypeCheck.setChecked(true);
        } else {
            videoTypeCheck.setChecked(false);
        }

        if (PlayerConfig.isPlayVideoDomain()) {
            videoDomainCheck.setChecked(true);
        } else {
            videoDomainCheck.setChecked(false);
        }

        if (AppPreferences.getInstance().getPlayPointTime()) {
            showPointTimeCheck.setChecked(true);
        } else {
            showPointTimeCheck.setChecked(false);
        }

        // If isAcc is not "true" and the Vitamio flag is off, the chrominance, speed-up and
        // divider rows are hidden and the hardware speed-up row is shown; otherwise the reverse.
        // The tap handler in onViewReady repeats the second case and must stay in step with it.
        if (!ConfigManager.getInstance().getProperties().getProperty("isAcc")
                .equals("true") && !AppPreferences.isPlayVitamio()) {
            chrominanceLayout.setVisibility(View.GONE);
            speedupLayout.setVisibility(View.GONE);
            playerSelectDivider.setVisibility(View.GONE);
            hardwareSpeedupLayout.setVisibility(View.VISIBLE);
        } else {
            chrominanceLayout.setVisibility(View.VISIBLE);
            speedupLayout.setVisibility(View.VISIBLE);
            playerSelectDivider.setVisibility(View.VISIBLE);
            hardwareSpeedupLayout.setVisibility(View.GONE);
        }

        // Reset to the install-plugin string on every refresh; setSpeedupStatus can overwrite it
        // afterwards.
        speedupStatusText.setText(R.string.setting_speed_plugin_install);
        // 讲义
        int paperTextSize = PlayerConfig.getPaperTextSize();
        // Sizes map as 40 超小, 70 小, 100 中, 130 大 and 160 超大. Any other value, such as 85, leaves
        // the label's previous text.
        if (40 == paperTextSize) {
            textSizeText.setText("超小");
        }
        if (70 == paperTextSize) {
            textSizeText.setText("小");
        }
        if (100 == paperTextSize) {
            textSizeText.setText("中");
        }
        if (130 == paperTextSize) {
            textSizeText.setText("大");
        }
        if (160 == paperTextSize) {
            textSizeText.setText("超大");
        }
        String backgroundColor = PlayerConfig.getBackgroundColor();
        // Only these four exact lower-case strings get a label; an upper-case or other value
        // leaves the previous text.
        if ("#ecedee".equals(backgroundColor)) {
            backgroundColorText.setText("白色");
        }
        if ("#ffdbbd".equals(backgroundColor)) {
            backgroundColorText.setText("橙色");
        }
        if ("#e5ffae".equals(backgroundColor)) {
            backgroundColorText.setText("浅绿色");
        }
        if ("#baffee".equals(backgroundColor)) {
            backgroundColorText.setText("浅蓝色");
        }

        if (AppPreferences.getInstance().isUseExamCheck()) {// 使用Exam考试
            useExamCheck.setChecked(true);
        } else {
            useExamCheck.setChecked(false);
        }
    }

    /**
     * 设置check的监听事件
     */
    public void bindCheckListeners() {

        // 是否使用系统播放器播放视频
        useSystemPlayerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance().setUseSysMediaPlayer(true);
                } else {
                    AppPreferences.getInstance().setUseSysMediaPlayer(false);
                }
            }
        });

        // 视频播放清晰度
        videoTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // An unsupported CPU only triggers a warning toast; "1" is still saved.
                    if (!CPUUtils.checkFeature()) {
                        ToastHelper.showToastResource(context,
                                ToastType.WARNING, R.string.setting_not_support_hd);
                    }
                    AppPreferences.getInstance().setPlayVideoType("1");
                } else {
                    AppPreferences.getInstance().setPlayVideoType("0");
                }
            }
        });

        // 视频加速
        videoDomainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PlayerConfig.setPlayVideoDomain(true);
                } else {
                    PlayerConfig.setPlayVideoDomain(false);
                }
            }
        });

        // 展示打点时间
        showPointTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance().setPlayPointTime(Boolean.valueOf(true));
                } else {
                    AppPreferences.getInstance().setPlayPointTime(Boolean.valueOf(false));
                }
            }
        });

        // 产品设置的提醒播放流量状态改变
        playCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance().setPlayCheck(true);
                } else {
                    AppPreferences.getInstance().setPlayCheck(false);
                }
            }
        });
        // 使用Exam在线考试
        useExamCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance().setUseExamCheck(true);
                } else {
                    AppPreferences.getInstance().setUseExamCheck(false);
                }
            }
        });
    }

    /**
     * 页面加载完成后的操作
     */
    @Override
    public void onViewReady() {
        playerSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1秒内连续点击6次，开启备用播放器
                System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                // Shifts the window left and appends now, so tapTimes holds the last six tap times
                // with the oldest at index 0.
                tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the six is at most 1000 ms old, e.g. taps at 5000, 5150
                // … 5750 give 5750 − 5000 = 750. The array starts as zeros, so fewer than six real
                // taps pass only while uptime is under a second. A seventh quick tap passes again
                // and repeats the whole block.
                if ((SystemClock.uptimeMillis() - tapTimes[0]) <= 1000) {
                    ToastHelper.showToastText(getRootView().getContext(), ToastType.SUCC, "已开启备用播放器");
                    // Sets the static Vitamio flag and turns off the system player in preferences
                    // and on the box. It then shows the rows that refreshPlaySettings shows in its
                    // else branch.
                    AppPreferences.setPlayVitamio(true);
                    AppPreferences.getInstance().setUseSysMediaPlayer(false);
                    useSystemPlayerCheck.setChecked(false);
                    chrominanceLayout.setVisibility(View.VISIBLE);
                    speedupLayout.setVisibility(View.VISIBLE);
                    playerSelectDivider.setVisibility(View.VISIBLE);
                    hardwareSpeedupLayout.setVisibility(View.GONE);
                }
            }
        });

        defaultPlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved media check is the preselected item, so 0 and 1 line up with the two
                // entries. The label is then set from a literal rather than the string resources
                // refresh uses.
                new AlertDialog.Builder(context)
                        .setTitle("请选择默认播放模式")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                new String[] {"视频", "音频"},
                                AppPreferences.getInstance().getMediaCheck(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            AppPreferences.getInstance().setMediaCheck(0);
                                            playModeText.setText("视频");
                                        } else {
                                            AppPreferences.getInstance().setMediaCheck(1);
                                            playModeText.setText("音频");
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });

        // 画质设置
        chrominanceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored chrominance doubles as the preselected index: 0 is RGB565 and 1 is
                // RGBA8888. A negative value leaves both entries unselected, matching the empty
                // label refresh shows.
                new AlertDialog.Builder(context)
                        .setTitle("请选择画面色度")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                new String[] {"RGB565(16位)", "RGBA8888(32位)"},
                                AppPreferences.getInstance().getChrominance(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            AppPreferences.getInstance().setChrominance(0);
                                            chrominanceText.setText("16位");
                                        } else {
                                            AppPreferences.getInstance().setChrominance(1);
                                            chrominanceText.setText("32位");
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });

        // Attached here rather than in bindCheckListeners; it writes the inverse of the box to the
        // RGB display preference.
        hardwareSpeedupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance().setUseRgbDisplay(false);
                } else {
                    AppPreferences.getInstance().setUseRgbDisplay(true);
                }
            }
        });
    }

    /**
     * setText comes from the base class. This setter and the two label setters below fill labels
     * that refresh sets only for known values.
     */
    public void setSpeedupStatus(CharSequence status) {
        setText(speedupStatusText, status);
    }

    /**
     * Sets only the box; if bindCheckListeners has run, its listener also saves the value.
     */
    public void setUseSystemPlayer(boolean value) {
        useSystemPlayerCheck.setChecked(value);
    }

    /**
     * The handout background and text size rows get click handling in this class only through this
     * call.
     */
    public void showBackgroundSettings() {
        setClickListeners(backgroundColorLayout, textSizeLayout);
    }

    public void setTextSizeText(CharSequence textSize) {
        setText(textSizeText, textSize);
    }

    public void setBackgroundColorText(CharSequence background) {
        setText(backgroundColorText, background);
    }
}
