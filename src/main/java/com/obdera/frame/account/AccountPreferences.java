package com.obdera.frame.account;

/**
 * 同AppPreferences（getUid/setUid）
 */
public abstract class AccountPreferences extends AppPreferences {
}
