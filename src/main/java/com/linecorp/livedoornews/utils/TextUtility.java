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

import kotlin.b0.d.r;
import kotlin.g0.j_2;
import kotlin.s;
import kotlin.x.n0;

import l.a.a;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless helpers for article text. All access goes through the shared instance.
 */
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
        Map map = n0.l(s.a('う', 'ゔ'), s.a('か', 'が'), s.a('き', 'ぎ'), s.a('く', 'ぐ'), s.a('け', 'げ'),
                s.a('こ', 'ご'), s.a('さ', 'ざ'), s.a('し', 'じ'), s.a('す', 'ず'), s.a('せ', 'ぜ'), s.a('そ', 'ぞ'),
                s.a('た', 'だ'), s.a('ち', 'ぢ'), s.a('つ', 'づ'), s.a('て', 'で'), s.a('と', 'ど'), s.a('は', 'ば'),
                s.a('ひ', 'び'), s.a('ふ', 'ぶ'), s.a('へ', 'べ'), s.a('ほ', 'ぼ'), s.a('ウ', 'ヴ'), s.a('カ', 'ガ'),
                s.a('キ', 'ギ'), s.a('ク', 'グ'), s.a('ケ', 'ゲ'), s.a('コ', 'ゴ'), s.a('サ', 'ザ'), s.a('シ', 'ジ'),
                s.a('ス', 'ズ'), s.a('セ', 'ゼ'), s.a('ソ', 'ゾ'), s.a('タ', 'ダ'), s.a('チ', 'ヂ'), s.a('ツ', 'ヅ'),
                s.a('テ', 'デ'), s.a('ト', 'ド'), s.a('ハ', 'バ'), s.a('ヒ', 'ビ'), s.a('フ', 'ブ'), s.a('ヘ', 'ベ'),
                s.a('ホ', 'ボ'), s.a('ワ', 'ヷ'));

        String str2 = str;
        String combineStr = replaceSafely(str2, "&#12441;", map);
        a.a("searchAndReplace(tenten): %s", combineStr);
        // Runs over the output of the voiced pass, with only the ha-row bases that take the
        // semi-voiced mark.
        String str3 = replaceSafely(combineStr, "&#12442;", n0.l(s.a('は', 'ぱ'), s.a('ひ', 'ぴ'), s.a('ふ', 'ぷ'), s.a('へ', 'ぺ'), s.a('ほ', 'ぽ'), s.a('ハ', 'パ'), s.a('ヒ', 'ピ'), s.a('フ', 'プ'), s.a('ヘ', 'ペ'), s.a('ホ', 'ポ')));
        a.a("searchAndReplace(maru): %s", str3);
        return str3;
    }

    /**
     * Each occurrence of str2 is merged with the character before it, using map's value for that
     * character. When there is no mapping, the occurrence is parked under a numbered
     * "###tempAvoid###" token and restored after the loop. Input that already holds such a token
     * is also changed by the restore step.
     */
    private final String replaceSafely(String str, String str2, Map<Character, Character> map) {
        List avoids;
        String _workWriteStr;
        a.a("searchAndReplace start(%s): %s", str2, str);
        avoids = new ArrayList();
        String tmpStr = str;

        // Each pass merges or parks one occurrence, which is what lets this loop end.
        while (j_2.L(tmpStr, str2, 0, false, 6, null) > 0) {
            a.a("searchAndReplace include!(%s)", str2);

            int i = j_2.L(tmpStr, str2, 0, false, 6, null) - 1;

            if (i == -1) {
                avoids.add(str2);
                int startIndex = 0;
                int length = str2.length() + 1;
                _workWriteStr = "###tempAvoid###" + (avoids.size());
                tmpStr = j_2.W(tmpStr, startIndex, length, _workWriteStr).toString();
            } else {
                char c = tmpStr.charAt(i);
                if (map.get(Character.valueOf(c)) != null) {
                    Character _workChar = map.get(Character.valueOf(c));
                    _workWriteStr = String.valueOf(_workChar);
                    int startIndex = i;
                    // The replaced range covers the base character at i plus the whole mark. For
                    // example, i=3 and the 8-character mark give the range 3 to 12, end exclusive.
                    int length = i + str2.length() + 1;
                    tmpStr = j_2.W(tmpStr, startIndex, length, _workWriteStr).toString();
                } else {
                    avoids.add(str2);
                    // Only the mark is parked. The unmatched base character stays in place.
                    int startIndex = i + 1;
                    int length = startIndex + str2.length();
                    _workWriteStr = "###tempAvoid###" + (avoids.size());
                    tmpStr = j_2.W(tmpStr, startIndex, length, _workWriteStr).toString();
                }
            }
            a.a("searchAndReplace temp: %s", tmpStr);
        }

        String resultStr = tmpStr;

        int i = 0;
        for (Object item : avoids) {
            if (i < 0) {
                kotlin.x.s.p();
            }
            String _workItem = (String) item;

            // Restores from the highest number down, because "###tempAvoid###1" is a prefix of
            // "###tempAvoid###10" and would break it. With 10 tokens, i=0 restores token 10 from
            // avoids[9].
            String _workTarget = "###tempAvoid###" + (avoids.size() - i);
            _workWriteStr = (String) avoids.get(avoids.size() - i - 1);
            a.a("searchAndReplace recover target : %s writeStr : %s", _workTarget, _workWriteStr);

            resultStr = j_2.t(resultStr, _workTarget, _workWriteStr, false, 4, null);
            i++;
        }
        return resultStr;
    }

    @NotNull
    public final Articles fillArticleTitles(@NotNull Articles articles, @NotNull List<ArticleUpdateEvent> events) {
        // Matching events update articles in place, and the same instance is returned.
        r.f(articles, "articles");
        r.f(events, "events");
        a.a("TextUtility addArticleCellItemTitleForward events size: %s", events.size());

        Iterator<ArticleUpdateEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            ArticleUpdateEvent event = iterator.next();

            // title and id are resolved only for the log line. The updates below read the event
            // again.
            Article article = event.getArticle();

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

            a.a("TextUtility addArticleCellItemTitleForward title: %s(%s)", title, id);

            // An id of 0 counts as unset and never matches. The article and feature checks are
            // independent, so one event can retitle both.
            if (article2 != null && articles.getArticle() != null && articles.getArticle().getId() != 0
                    && articles.getArticle().getId() == article2.getId()) {
                a.a("TextUtility add article title: %s(%s)", article2.getTitle(), article2.getId());

                Article eventArticle = event.getArticle();
                String articleTitle = eventArticle != null && eventArticle.getTitle() != null
                        ? eventArticle.getTitle() : "";
                // Missing titles or text become empty strings, so a title is never set to null
                // here.
                String articleText = event.getText() != null ? event.getText() : "";
                articles.getArticle().setTitle(TextUtility.instance.prependTextIfMissing(articleTitle, articleText));
            }

            Feature feature = event.getFeature();
            if (feature != null && articles.getFeature() != null && articles.getFeature().getId() != 0
                    && articles.getFeature().getId() == feature.getId()) {
                a.a("TextUtility add feature title: %s(%s)", feature.getTitle(), feature.getId());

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
        r.f(target, "target");
        r.f(addStr, "addStr");
        // With an empty addStr, the result equals target whichever branch is taken.
        String text = (!j_2.A(target, addStr, false, 2, null) ?
                "" + addStr : "") + target;

        a.a("TextUtility addTextForward text: %s", text);
        return text;
    }

    @NotNull
    public final CharSequence toHtmlSpanned(@NotNull String str) {
        r.f(str, "str");
        // Marks must be composed while they are still literal entities, before fromHtml decodes
        // them into combining characters. NFC then merges combining sequences that were already
        // real characters. Flag 0 is FROM_HTML_MODE_LEGACY.
        Spanned spanned = Html.fromHtml(Normalizer.normalize(composeVoicedMarks(str), Normalizer.Form.NFC), 0);
        r.e(spanned, "fromHtml(Normalizer.norm…ml.FROM_HTML_MODE_LEGACY)");
        return spanned;
    }

    @Nullable
    public final String hiraganaToKatakana(@NotNull String str) {
        r.f(str, "str");
        StringBuilder builder = new StringBuilder(str.length());
        int length = str.length();
        int i = 0;
        while (i < length) {
            char c = str.charAt(i);
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
            if (unicodeBlock != null && r.a(unicodeBlock, Character.UnicodeBlock.HIRAGANA)) {
                // Hiraganas[ぁ(U+3041)-ゖ(U+3096)] -> Katakanas[ァ(U+30A1)-ヶ(U+30F6)]
                c = (char) (c + 96);
            }
            builder.append(c);
            i++;
        }
        return builder.toString();
    }
}
