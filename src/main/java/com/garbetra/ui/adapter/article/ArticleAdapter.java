/*
 * Lists articles through the shared module adapter, supplying each article's description as the
 * text that adapter asks for.
 */
package com.garbetra.ui.adapter.article;

import android.content.Context;

import com.garbetra.lib.api.client.model.Article;
import com.garbetra.ui.adapter.ModuleAdapter;

public class ArticleAdapter extends ModuleAdapter<Article> {

    public ArticleAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(Article item) {
        return item.getDescription();
    }
}
