package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Icons of a grid to pick from; the list holds their drawable resources, in the order of
 * DrawableList, so a grid position is also the icon's index there.
 */
public class AdapterImages extends ArrayAdapter<Integer> {

    private Context context;

    public AdapterImages(Context context, List<Integer> list) {
        super(context, 0, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView imageView = (ImageView) view;

        if (imageView == null) {
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        imageView.setImageResource(getItem(position));

        return imageView;
    }
}
