package in.srain.cube.views.loadmore;

/** Stand-in for cube-sdk's load-more classes (1.0.44, the served one, lacks loadMoreError): asked for the next page. */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreListViewContainer container);
}
