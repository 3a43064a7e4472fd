package android24.ui.collectionview;

import com.miritix.services.Article;

/** The stand-in article shown, with the loading animation, until a category's first page arrives. */
public class PlaceHolderArticle extends Article {

	public PlaceHolderArticle() {
		setArticleId("placeholder");
		setType(0);
		setCommentCount(0);
		setTitle("");
	}
}
