package com.obdera.chinaacc.phone.shopping.model;

import java.io.Serializable;

/**
 * Progress and total are independent ints; nothing keeps progress within total. The cart also
 * carries its vouchers in it (id, name, price and whether the user keeps it checked).
 */
public class DownloadTask implements Serializable {

    private String title;
    private boolean downloaded;

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private String url;
    private int progress;
    private int total;

    private int voucherId;
    private String voucherName;
    private String price;
    private boolean checked;
    private int checkState;

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    /** 1 when the voucher is used with the order, 0 when not (the check state). */
    public int getIsUse() {
        return checkState;
    }
}
