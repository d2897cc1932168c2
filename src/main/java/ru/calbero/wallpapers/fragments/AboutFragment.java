/*
 * Screen that shows a count fetched from the server, with one button that opens AddActivity and
 * one that opens a web page in a browser. Once the view exists, getDataFromServer queues a JSON
 * array request on the AppController singleton's queue. The response callback copies each
 * element's `count` into a Feed and writes it to the count TextView. Network errors are swallowed,
 * so the TextView keeps what the layout gives it.
 */
package ru.calbero.wallpapers.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.activity.AddActivity;
import ru.calbero.wallpapers.databinding.FragmentAboutBinding;
import ru.calbero.wallpapers.model.Feed;
import ru.calbero.wallpapers.util.AppController;

public class AboutFragment extends Fragment {

    private TextView text;
    private FragmentAboutBinding binding;
    private final AppController controller = AppController.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDataFromServer(view);

        binding.save.setOnClickListener(v -> {
            // The intent is built with the application context but started through requireContext,
            // which throws if the fragment is detached when tapped.
            Intent intent = new Intent(requireContext().getApplicationContext(), AddActivity.class);
            requireContext().startActivity(intent);
        });

        binding.site.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://wallpapers.example"))));
    }

    private void getDataFromServer(View view) {
        JsonArrayRequest jsonRequest = new JsonArrayRequest("https://wallpapers.example/api_walls_new.php?op=3",
                response -> {
                    // Every element overwrites the same TextView, so the last element's count
                    // stays on screen; an empty array changes nothing.
                    for (int i = 0; i < response.length(); i++) {
                        Feed item = new Feed();
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            // If an element has no int `count`, the exception is ignored and the
                            // new Feed's unset count is shown instead.
                            item.setCount(obj.getInt("count"));
                        } catch (JSONException ignored) {
                        }
                        text = view.findViewById(R.id.count);
                        text.setText(String.valueOf(item.getCount()));
                    }
                },
                error -> {
                });
        controller.addToRequestQueue(jsonRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
