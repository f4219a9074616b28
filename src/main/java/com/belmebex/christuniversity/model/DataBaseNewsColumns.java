/*
 * Holds a news id and its status as plain ints, mirroring the two columns of the news table, with
 * a full constructor and an empty one for filling through setters.
 */
package com.belmebex.christuniversity.model;

public class DataBaseNewsColumns {
    private int newsId;
    private int status;

    public DataBaseNewsColumns(int newsId, int status) {
        this.newsId = newsId;
        this.status = status;
    }

    public DataBaseNewsColumns() {

    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
