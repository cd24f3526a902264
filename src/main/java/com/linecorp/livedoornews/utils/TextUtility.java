/*
 * Prepares article text for display and updates article and feature titles. toHtmlSpanned first
 * folds each kana followed by a voiced or semi-voiced mark entity into one precomposed kana,
 * through composeVoicedMarks calling replaceSafely once per mark, then applies NFC and parses the
 * HTML. fillArticleTitles walks update events and rewrites the title of the matching article or
 * feature through prependTextIfMissing. hiraganaToKatakana shifts hiragana code points into the
 * katakana block. The class holds no state, and its methods are reached through the static
 * instance.
 */
package com.linecorp.livedoornews.utils;

import android.text.Html;
import android.text.Spanned;

import app.event.ArticleUpdateEvent;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Articles;
import com.linecorp.livedoornews.data.Feature;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextUtility {
    @NotNull
    public static final TextUtility instance = new TextUtility();

    private TextUtility() {

    }

    /**
     * Folds a kana followed by the voiced-mark entity "&#12441;" (U+3099) into its precomposed
     * voiced form, e.g. "か&#12441;" becomes "が". It then does the same for the semi-voiced entity
     * "&#12442;" (U+309A). A mark after a kana with no pair is kept as it was.
     */
    private final String composeVoicedMarks(String str) {
        // Maps each kana that has a voiced form to that form; a kana missing from this map keeps
        // the entity after it unchanged.
        Map map = MapsKt.mapOf(TuplesKt.to('う', 'ゔ'), TuplesKt.to('か', 'が'), TuplesKt.to('き', 'ぎ'), TuplesKt.to('く', 'ぐ'), TuplesKt.to('け', 'げ'),
                TuplesKt.to('こ', 'ご'), TuplesKt.to('さ', 'ざ'), TuplesKt.to('し', 'じ'), TuplesKt.to('す', 'ず'), TuplesKt.to('せ', 'ぜ'), TuplesKt.to('そ', 'ぞ'),
                TuplesKt.to('た', 'だ'), TuplesKt.to('ち', 'ぢ'), TuplesKt.to('つ', 'づ'), TuplesKt.to('て', 'で'), TuplesKt.to('と', 'ど'), TuplesKt.to('は', 'ば'),
                TuplesKt.to('ひ', 'び'), TuplesKt.to('ふ', 'ぶ'), TuplesKt.to('へ', 'べ'), TuplesKt.to('ほ', 'ぼ'), TuplesKt.to('ウ', 'ヴ'), TuplesKt.to('カ', 'ガ'),
                TuplesKt.to('キ', 'ギ'), TuplesKt.to('ク', 'グ'), TuplesKt.to('ケ', 'ゲ'), TuplesKt.to('コ', 'ゴ'), TuplesKt.to('サ', 'ザ'), TuplesKt.to('シ', 'ジ'),
                TuplesKt.to('ス', 'ズ'), TuplesKt.to('セ', 'ゼ'), TuplesKt.to('ソ', 'ゾ'), TuplesKt.to('タ', 'ダ'), TuplesKt.to('チ', 'ヂ'), TuplesKt.to('ツ', 'ヅ'),
                TuplesKt.to('テ', 'デ'), TuplesKt.to('ト', 'ド'), TuplesKt.to('ハ', 'バ'), TuplesKt.to('ヒ', 'ビ'), TuplesKt.to('フ', 'ブ'), TuplesKt.to('ヘ', 'ベ'),
                TuplesKt.to('ホ', 'ボ'), TuplesKt.to('ワ', 'ヷ'));

        // Voiced marks are handled before semi-voiced ones, and the second pass runs on the result
        // of the first.
        String combineStr = replaceSafely(str, "&#12441;", map);
        Timber.d("searchAndReplace(tenten): %s", combineStr);
        String result = replaceSafely(combineStr, "&#12442;", MapsKt.mapOf(TuplesKt.to('は', 'ぱ'), TuplesKt.to('ひ', 'ぴ'), TuplesKt.to('ふ', 'ぷ'), TuplesKt.to('へ', 'ぺ'), TuplesKt.to('ほ', 'ぽ'), TuplesKt.to('ハ', 'パ'), TuplesKt.to('ヒ', 'ピ'), TuplesKt.to('フ', 'プ'), TuplesKt.to('ヘ', 'ペ'), TuplesKt.to('ホ', 'ポ')));
        Timber.d("searchAndReplace(maru): %s", result);
        return result;
    }

    /**
     * Each occurrence of mark is merged with the character before it, using map's value for that
     * character. When there is no mapping, the occurrence is parked under a numbered
     * "###tempAvoid###" token and restored after the loop. Input that already holds such a token
     * is also changed by the restore step.
     */
    private final String replaceSafely(String str, String mark, Map<Character, Character> map) {
        List avoids;
        String _workWriteStr;
        Timber.d("searchAndReplace start(%s): %s", mark, str);
        // Each parked mark is appended here, and its 1-based position is the number in its token.
        avoids = new ArrayList();
        String tmpStr = str;

        // Each turn replaces the first remaining mark, so the search always restarts at index 0.
        while (StringsKt.indexOf(tmpStr, mark, 0, false) >= 0) {
            Timber.d("searchAndReplace include!(%s)", mark);

            // i is the index of the character before the mark; -1 means the mark opens the string.
            int i = StringsKt.indexOf(tmpStr, mark, 0, false) - 1;

            // A mark at the start has no character to merge with, so it is parked like an unmapped
            // one.
            if (i == -1) {
                avoids.add(mark);
                int startIndex = 0;
                int length = mark.length();
                _workWriteStr = "###tempAvoid###" + (avoids.size());
                tmpStr = StringsKt.replaceRange(tmpStr, startIndex, length, _workWriteStr).toString();
            } else {
                // Mapped case example: in "か&#12441;" the mark is at 1, so i is 0, and the range
                // from 0 to 9 (the kana plus the 8 mark characters) is replaced by "が".
                char c = tmpStr.charAt(i);
                if (map.get(Character.valueOf(c)) != null) {
                    Character _workChar = map.get(Character.valueOf(c));
                    _workWriteStr = String.valueOf(_workChar);
                    int startIndex = i;
                    int length = i + mark.length() + 1;
                    tmpStr = StringsKt.replaceRange(tmpStr, startIndex, length, _workWriteStr).toString();
                } else {
                    avoids.add(mark);
                    // Unmapped case: only the mark itself, starting at i + 1, is swapped for the
                    // next token, and the character before it stays, e.g. "x&#12441;" becomes
                    // "x###tempAvoid###1".
                    int startIndex = i + 1;
                    int length = startIndex + mark.length();
                    _workWriteStr = "###tempAvoid###" + (avoids.size());
                    tmpStr = StringsKt.replaceRange(tmpStr, startIndex, length, _workWriteStr).toString();
                }
            }
            Timber.d("searchAndReplace temp: %s", tmpStr);
        }

        String resultStr = tmpStr;

        int i = 0;
        // Tokens are restored from the highest number down, so "###tempAvoid###1" is never
        // replaced inside "###tempAvoid###10" before that longer token is handled; each token gets
        // back the mark stored for it.
        for (Object item : avoids) {
            // Guards the counter against wrapping past Integer.MAX_VALUE.
            if (i < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            String _workItem = (String) item;

            String _workTarget = "###tempAvoid###" + (avoids.size() - i);
            _workWriteStr = (String) avoids.get(avoids.size() - i - 1);
            Timber.d("searchAndReplace recover target : %s writeStr : %s", _workTarget, _workWriteStr);

            resultStr = StringsKt.replace(resultStr, _workTarget, _workWriteStr, false);
            i++;
        }
        return resultStr;
    }

    @NotNull
    public final Articles fillArticleTitles(@NotNull Articles articles, @NotNull List<ArticleUpdateEvent> events) {
        Intrinsics.checkNotNullParameter(articles, "articles");
        Intrinsics.checkNotNullParameter(events, "events");
        Timber.d("TextUtility addArticleCellItemTitleForward events size: %s", events.size());

        Iterator<ArticleUpdateEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            ArticleUpdateEvent event = iterator.next();

            Article article = event.getArticle();

            // title and id here feed only the log line below; each prefers the event's article and
            // falls back to its feature.
            String title = article != null ? article.getTitle() : null;
            if (title == null) {
                Feature titleFeature = event.getFeature();
                title = titleFeature != null ? titleFeature.getTitle() : null;
            }

            Article article2 = event.getArticle();

            Integer id = null;
            if (article2 != null) {
                id = article2.getId();
            } else {
                Feature idFeature = event.getFeature();
                if (idFeature != null) {
                    id = idFeature.getId();
                }
            }

            Timber.d("TextUtility addArticleCellItemTitleForward title: %s(%s)", title, id);

            if (article2 != null && articles.getArticle() != null && articles.getArticle().getId() != 0
                    && articles.getArticle().getId() == article2.getId()) {
                Timber.d("TextUtility add article title: %s(%s)", article2.getTitle(), article2.getId());

                Article eventArticle = event.getArticle();
                // A null title or text is turned into an empty string, so prependTextIfMissing
                // always receives non-null arguments.
                String articleTitle = eventArticle != null && eventArticle.getTitle() != null
                        ? eventArticle.getTitle() : "";
                String articleText = event.getText() != null ? event.getText() : "";
                articles.getArticle().setTitle(TextUtility.instance.prependTextIfMissing(articleTitle, articleText));
            }

            Feature feature = event.getFeature();
            if (feature != null && articles.getFeature() != null && articles.getFeature().getId() != 0
                    && articles.getFeature().getId() == feature.getId()) {
                Timber.d("TextUtility add feature title: %s(%s)", feature.getTitle(), feature.getId());

                Feature eventFeature = event.getFeature();
                String featureTitle = eventFeature != null && eventFeature.getTitle() != null
                        ? eventFeature.getTitle() : "";
                String featureText = event.getText() != null ? event.getText() : "";
                articles.getFeature().setTitle(TextUtility.instance.prependTextIfMissing(featureTitle, featureText));
            }
        }
        return articles;
    }

    @NotNull
    public final String prependTextIfMissing(@NotNull String target, @NotNull String addStr) {
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(addStr, "addStr");
        String text = (!StringsKt.startsWith(target, addStr, false) ?
                "" + addStr : "") + target;

        Timber.d("TextUtility addTextForward text: %s", text);
        return text;
    }

    @NotNull
    public final CharSequence toHtmlSpanned(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        Spanned spanned = Html.fromHtml(Normalizer.normalize(composeVoicedMarks(str), Normalizer.Form.NFC), 0);
        Intrinsics.checkNotNullExpressionValue(spanned, "fromHtml(Normalizer.norm…ml.FROM_HTML_MODE_LEGACY)");
        return spanned;
    }

    @Nullable
    public final String hiraganaToKatakana(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        StringBuilder builder = new StringBuilder(str.length());
        int length = str.length();
        int i = 0;
        while (i < length) {
            char c = str.charAt(i);
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
            if (unicodeBlock != null && Intrinsics.areEqual(unicodeBlock, Character.UnicodeBlock.HIRAGANA)
                    && (c < 0x3099 || c > 0x309C)) {
                // Hiraganas[ぁ(U+3041)-ゖ(U+3096)] -> Katakanas[ァ(U+30A1)-ヶ(U+30F6)]
                c = (char) (c + 96);
            }
            builder.append(c);
            i++;
        }
        return builder.toString();
    }
}
