/*
 * Binds Article objects to list rows and reuses recycled row views; each row shows the title, the
 * published date text and a thumbnail. The thumbnail is decoded from the downloaded file path when
 * that file exists. Otherwise a default bitmap is loaded once per adapter and shared by all such
 * rows.
 */
package com.velnelia.app.nhknewsreader2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.helpers.AssetHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.helper.FileHelper;

import java.util.List;

/**
 * A list row per article: title, published date and thumbnail. The thumbnail is the downloaded
 * image, or the bundled default while there is none.
 */
public class ArticleAdapter extends ArrayAdapter<Article> {
    /**
     * Loaded on the first row that has no downloaded image and kept while the adapter lives, so
     * the asset is read at most once per adapter.
     */
    private Bitmap defaultThumbnail;

    public ArticleAdapter(Context context, List<Article> articles) {
        super(context, R.layout.item_article, articles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when the list offers no recycled one; a recycled row's title,
        // date and image are all overwritten below.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_article, parent, false);
        }
        Article article = getItem(position);
        ((TextView) view.findViewById(R.id.article_title)).setText(article.title);
        ((TextView) view.findViewById(R.id.article_date)).setText(article.publishedDate);
        ImageView thumbnail = view.findViewById(R.id.article_thumbnail);
        // The file is decoded again on every bind, with no cache.
        if (FileHelper.checkFileExistence(article.imgUrlDownloaded)) {
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(article.imgUrlDownloaded));
        } else {
            if (defaultThumbnail == null) {
                defaultThumbnail = AssetHelper.getDefaultThumbnail(getContext());
            }
            thumbnail.setImageBitmap(defaultThumbnail);
        }
        return view;
    }
}
