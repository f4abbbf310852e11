/*
 * Renders a single string as themed text, and can turn chosen character ranges into tappable
 * links. When link annotations are given, the text is built with a per-range span style and a
 * "URL" string annotation for each range, then shown with ClickableText, which maps a tap offset
 * back to an annotation and opens its value through the platform URI handler. Without annotations,
 * the same string, carrying only the font feature settings span, goes to a plain Material Text. In
 * both branches the caller's colour, font, spacing, alignment, line and overflow settings apply to
 * the whole text.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.ralrevio.compose.extensions.toSp
import com.ralrevio.compose.theme.WahooTheme

/**
 * WF Text
 *
 * Provides with with specific text messages. It supports maximum line constraints and different text styles.
 *
 * @param text  string to be displayed.
 * @param fontWeight font weight
 * @param fontSize font size
 * @param fontStyle italic or normal
 * @param fontFamily font family
 * @param letterSpacing letter spacing
 * @param color text color
 */
@Composable
fun WFText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = WahooTheme.colors.textPrimary,
    textAlign: TextAlign = TextAlign.Start,
    fontFamily: FontFamily = WahooTheme.font.defaultFontFamily,
    fontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    fontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    fontStyle: FontStyle = FontStyle.Normal,
    letterSpacing: TextUnit = 0.toSp(LocalDensity.current),
    linkAnnotations: List<WFTextLinkAnnotation> = listOf(),
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    fontFeatureSettings: String? = WahooTheme.font.fontFeatureSettings,
    onTextLayout: (TextLayoutResult) -> Unit = { },
    style: TextStyle = LocalTextStyle.current,
) {
    // The branch depends only on whether the list is empty, so passing annotations switches
    // rendering from Text to ClickableText.
    if (linkAnnotations.isNotEmpty()) {
        val annotatedString =
            buildAnnotatedString {
                // This style is pushed and never popped, so it covers everything appended after
                // it, which here is the whole text. Font feature settings travel as a span in both
                // branches, not as a style argument.
                pushStyle(
                    style =
                        SpanStyle(
                            fontFeatureSettings = fontFeatureSettings,
                        ),
                )
                append(text)
                // Each annotation adds a style and a "URL" tag over the same range, end exclusive;
                // with text "Read terms", startIndex 5 and endIndex 10 style and link "terms". The
                // link span also repeats the font feature settings and clears any decoration.
                linkAnnotations.forEach { annotations ->
                    addStyle(
                        SpanStyle(
                            color = annotations.color,
                            fontSize = annotations.fontSize,
                            fontWeight = annotations.fontWeight,
                            fontStyle = annotations.fontStyle,
                            fontFamily = annotations.fontFamily,
                            fontFeatureSettings = fontFeatureSettings,
                            letterSpacing = annotations.letterSpacing,
                            textDecoration = TextDecoration.None,
                        ), annotations.startIndex, annotations.endIndex,
                    )
                    addStringAnnotation(
                        tag = "URL", annotation = annotations.url, start = annotations.startIndex,
                        end = annotations.endIndex,
                    )
                }
            }
        // The handler is read here during composition because the onClick lambda below is not
        // composable and cannot read a CompositionLocal.
        val uriHandler = LocalUriHandler.current
        // The link branch builds its whole-text style from the individual parameters, with no
        // decoration, and passes it as ClickableText's style.
        val spanStyle =
            TextStyle(
                color = color,
                fontSize = fontSize,
                fontWeight = fontWeight,
                fontStyle = fontStyle,
                fontFamily = fontFamily,
                letterSpacing = letterSpacing,
                textDecoration = TextDecoration.None,
                textAlign = textAlign,
                lineHeight = lineHeight,
            )
        // ClickableText reports the tapped character offset; in the example above, offset 7 falls
        // inside 5..10 and that link's URL is opened. If several URL annotations cover the offset,
        // only the first one returned is opened, and a tap outside every range does nothing.
        ClickableText(
            text = annotatedString,
            modifier = modifier,
            style = spanStyle,
            softWrap = softWrap,
            overflow = overflow,
            maxLines = maxLines,
            onTextLayout = onTextLayout,
            onClick = { offset ->

                // We check if there is an *URL* annotation attached to the text
                // at the clicked position
                annotatedString.getStringAnnotations(
                    tag = "URL", start = offset,
                    end = offset,
                )
                    .firstOrNull()?.let { annotation ->
                        // If yes, we open its value
                        uriHandler.openUri(annotation.item)
                    }
            },
        )
    } else {
        // The plain branch still wraps the text in an annotated string so the font feature
        // settings span applies.
        val annotatedString = buildAnnotatedString {
            pushStyle(SpanStyle(fontFeatureSettings = fontFeatureSettings))
            append(text)
        }
        // Here the individual parameters are passed alongside the style argument.
        Text(
            text = annotatedString,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontStyle = fontStyle,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            textAlign = textAlign,
            lineHeight = lineHeight,
            overflow = overflow,
            softWrap = softWrap,
            maxLines = maxLines,
            onTextLayout = onTextLayout,
            style = style,
        )
    }
}
