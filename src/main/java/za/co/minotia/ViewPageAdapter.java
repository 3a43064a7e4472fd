/*
 * A PagerAdapter over a list of ready-made views: each page is the view at its position, added to
 * the pager on instantiate and removed on destroy. updateOrAddView replaces a matching view in
 * place or appends the new one, then notifies the pager.
 */
package za.co.minotia;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.StringUtils;

import com.miritix.app.App;

import java.util.LinkedList;
import java.util.List;

//simple view pager Adapter
public class ViewPageAdapter extends PagerAdapter {

    private static final String TAG = ViewPageAdapter.class.getSimpleName();

    /**
     * List order gives the page positions. updateDataSet can swap in the caller's own list.
     */
    private List<View> items = new LinkedList<View>();
    @Override
    public int getCount() {
        return items.size();
    }

    public void addView(View v) {
        // Appends at the end, so the new view becomes the last page.
        items.add(items.size(), v);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == object;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = items.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's own view, which stays right after the list has been cleared or
        // replaced.
        container.removeView((View) object);
    }


    public void updateDataSet(List<View> items){
        // Keeps the caller's list itself, so later changes to it change the pages. The pager is
        // not notified here.
        this.items = items;
    }

    public void clearDataSet(){
        // Empties the current list, which after updateDataSet is the caller's list. The pager is
        // not notified here either.
        this.items.clear();
    }

    public void updateOrAddView(@NonNull View newView,@NonNull String clazz) throws ClassNotFoundException {

        // A null or empty class name adds nothing.
        if (StringUtils.isEmpty(clazz)){
            return;
        }

        try{

            boolean wasUpdated = false;
            for(int i=0;i<this.items.size();i++){
                View v= this.items.get(i);
                // With an empty list the loop never runs, so the class isn't loaded and the view
                // is simply appended. An unknown class name fails here and is caught below, where
                // it is only logged, so nothing is added.
                Class<?> clazzTemp = Class.forName(clazz);

                // A slot is replaced only when it is of the named class and equal to newView.
                // Every matching slot is replaced.
                if(clazzTemp.isInstance(v)&& newView.equals(v)){
                    App.log().debug(TAG,"Updating view!!!!");
                    this.items.set(i,newView);
                    wasUpdated = true;
                }

            }

            if(!wasUpdated){
                App.log().debug(TAG,"Adding view!!!!");
                addView(newView);
                App.log().debug(TAG,"Count is now "+this.getCount());
            }
            // Runs after a replace and after an append, so the pager picks up the new views and
            // count.
            notifyDataSetChanged();

        } catch(Exception e){
            App.log().debug(TAG,e.toString());
        }


    }
}
