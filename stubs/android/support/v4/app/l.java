// Stands in for the support library's Fragment as the app's build names it (android.support.v4.app.l).
// It is a framework android.app.Fragment: each framework callback hands on to the renamed method the
// app's fragments override, and the renamed method's own body is the framework's, so a subclass's
// super call reaches the framework. n() is the host activity, B() the fragment's view, w() whether
// it is resumed.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        C();
    }

    public void C() {
        super.onResume();
    }

    @Override
    public void onPause() {
        D();
    }

    public void D() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        f();
    }

    public void f() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final Activity n() {
        return getActivity();
    }

    public final View B() {
        return getView();
    }

    public final boolean w() {
        return isResumed();
    }

    public final void e(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }
}
