package com.obdera.frame.account;

/**
 * 同AppPreferences（getUid/setUid）
 */
public abstract class AccountInfo extends AppPreferences {
}
