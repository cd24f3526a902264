/*
 * Holds one article's impression record: ids, list position, article type, and the premium,
 * referrer and source values. All of these are set once through a constructor and read through
 * getters. Only the impressed flag can change afterwards, through setImpressed. The eight-argument
 * constructor passes null for referrer and sourceId. The mask constructor nulls the chosen
 * arguments first. Every path ends in the full constructor.
 */
package com.linecorp.livedoornews.common.view.impression;

import com.google.gson.annotations.Expose;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArticleImpression {

    @Expose
    @Nullable
    private String articleId;

    @Expose
    @Nullable
    private String channelId;

    @Expose
    @Nullable
    private Integer venderId;

    @Expose
    private int position;

    @Expose
    @NotNull
    private String articleType;

    private boolean impressed;
    private boolean premium;

    @Nullable
    private String referrer;

    @Nullable
    private Integer sourceId;

    /**
     * Keeps the caller's references as given. articleType is declared non-null, but nothing here
     * checks it.
     */
    public ArticleImpression(@Nullable String articleId, @Nullable String channelId, @Nullable Integer venderId, int position,
                             @NotNull String articleType, @Nullable String venderName, int dateInSeconds, boolean premium,
                             @Nullable String referrer, @Nullable Integer sourceId) {
        this.articleId = articleId;
        this.channelId = channelId;
        this.venderId = venderId;
        this.position = position;
        this.articleType = articleType;
        this.premium = premium;
        this.referrer = referrer;
        this.sourceId = sourceId;
    }

    // The form the list cells call: referrer and sourceId left null.
    public ArticleImpression(@Nullable String articleId, @Nullable String channelId, @Nullable Integer venderId, int position,
                             @NotNull String articleType, @Nullable String venderName, int dateInSeconds, boolean premium) {
        this(articleId, channelId, venderId, position, articleType, venderName, dateInSeconds, premium, null, null);
    }

    // Default-argument constructor: bits set in defaultsMask make the matching values null.
    public ArticleImpression(String articleId, String channelId, Integer venderId, int position,
                             String articleType, String venderName, int dateInSeconds, boolean premium,
                             String referrer, Integer sourceId, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 1, 2, 0x100 and 0x200 are read. For example, a mask of 0x101 passes null for
        // articleId and referrer, while channelId, sourceId and every other argument go through as
        // given.
        this((defaultsMask & 1) != 0 ? null : articleId, (defaultsMask & 2) != 0 ? null : channelId, venderId, position,
                articleType, venderName, dateInSeconds, premium,
                (defaultsMask & 0x100) != 0 ? null : referrer, (defaultsMask & 0x200) != 0 ? null : sourceId);
    }

    /**
     * getters & setters
     */
    @Nullable
    public final Integer getVenderId() {
        return venderId;
    }

    @NotNull
    public final String getArticleType() {
        return articleType;
    }

    @Nullable
    public final String getReferrer() {
        return referrer;
    }

    @Nullable
    public final Integer getSourceId() {
        return sourceId;
    }

    public final boolean getPremium() {
        return premium;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Returns whatever setImpressed last stored, which is false for a new instance.
     */
    public final boolean getImpressed() {
        return impressed;
    }

    @Nullable
    public final String getArticleId() {
        return articleId;
    }

    @Nullable
    public final String getChannelId() {
        return channelId;
    }

    public final void setImpressed(boolean impressed) {
        this.impressed = impressed;
    }

}
