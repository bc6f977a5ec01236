// Stand-in for cwac AndDown (a native Markdown library no registry serves): hands the Markdown to
// commonmark.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {

    private final Parser mParser = Parser.builder().build();
    private final HtmlRenderer mRenderer = HtmlRenderer.builder().build();

    public String markdownToHtml(String markdown) {
        return mRenderer.render(mParser.parse(markdown));
    }
}
