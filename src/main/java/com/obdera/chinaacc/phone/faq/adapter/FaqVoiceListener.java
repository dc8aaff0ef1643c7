/*
 * Callbacks from the FAQ list's voice player: onVoiceClick fires on a tap, and onVoicePlay fires
 * when a playing question's row is rebound.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.view.View;

import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;

public abstract interface FaqVoiceListener
{
  public abstract void onVoiceClick(int position, int childPosition, FaqQuestion question, View view);

  public abstract void onVoicePlay(int position, int childPosition, FaqQuestion question, View view);
}
