/*
 * Runs a two-player life point counter screen; the point totals are static fields, so every
 * instance of this activity shares them and they outlast a recreated activity within the process.
 * A points result from another activity arrives in onActivityResult, and points_changer then plays
 * a sound, animates that player's bar to the new share of 8000, stores the new total, logs it and
 * counts the displayed number from the old total to the new one. The "old" totals mark what the
 * counter last showed, and set_life_points moves them forward as soon as an animation starts.
 * Points, bar scale and timer are kept in instance state, and the background choice in default
 * preferences.
 */
package co.syletra.yugiohprices;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.syletra.clases.SoundManager;
import co.syletra.fragments.FragmentLifePoints;

import java.util.ArrayList;

public class LifePoints extends AppCompatActivity {

    /**
     * Current and last-shown totals per player; each starts at 8000, the total that
     * set_bar_percent draws as a full bar.
     */
    private static int puntosPlayer1 = 8000, puntosPlayer2 = 8000, puntosOldPlayer1 = 8000, puntosOldPlayer2 = 8000;
    /**
     * stop_millis_timer is a duration in ms that onRestoreInstanceState keeps or zeroes by
     * comparing it with the time elapsed since stop_millis.
     */
    private long timer_millis, stop_millis = 0, stop_millis_timer = 0;
    private int player, operacion, p, o;
    /**
     * max_bar_width is the full bar width in pixels, captured once while first_time is 0; both go
     * into instance state so the bar scale survives recreation.
     */
    public int max_bar_width, first_time = 0;
    private boolean reset_timer;
    private static int iniciada = 0;
    private ArrayList<String> logPlayer1, logPlayer2;
    /**
     * These views are read by init_lifepoints, set_life_points and points_changer, so they must be
     * assigned through their setters before any of those run.
     */
    public TextView LP_player1, LP_player2, timer_min;
    private ImageView lpbackground;
    public ImageView main_LP_bar1, main_LP_bar2;
    private MediaPlayer mp;
    private Fragment fragment;
    private static final int sonidoLifePoints = R.raw.lpcounter;
    private SoundManager sound;

    /**
     * Colour resources picked by get_color_for_bar; they are passed to setImageResource, so the
     * bar image itself shows the colour.
     */
    private static int GREEN_BAR_COLOR = R.color.md_green_500;
    private static int YELLOW_BAR_COLOR = R.color.md_yellow_700;
    private static int ORANGE_BAR_COLOR = R.color.md_deep_orange_500;
    private static int RED_BAR_COLOR = R.color.md_red_700;
    public static final int REQUEST_POINTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_points);
        // Keeps the display awake for as long as the counter is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        logPlayer1 = new ArrayList<String>();
        logPlayer2 = new  ArrayList<String>();
        Log.v("1", "1");
        // Current and old totals both get the saved current value here; onRestoreInstanceState
        // runs later in the restore sequence and replaces the old totals with the saved PP1_OLD
        // and PP2_OLD.
        if (savedInstanceState != null) {
            setPuntosPlayer1(savedInstanceState.getInt("PP1"));
            setPuntosOldPlayer1(savedInstanceState.getInt("PP1"));
            setPuntosPlayer2(savedInstanceState.getInt("PP2"));
            setPuntosOldPlayer2(savedInstanceState.getInt("PP2"));
        }

        Intent i = getIntent();
        // -1 marks a missing extra, and only a positive duration is taken as the timer.
        long time_millis = i.getLongExtra("time_millis", -1);
        if (time_millis > 0){
            setStop_millis_timer(time_millis);
        }

        lpbackground = findViewById(R.id.life_points_backgound);

        update_background();

        sound = new SoundManager(getApplicationContext());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        fragment = new FragmentLifePoints();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "FragmentLP").commit();
    }

    public void update_background(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 means no background has been chosen yet, so the bundled astrograph drawable is shown.
        int id = preferences.getInt("fondo", 0);
        Log.v("FONDO", id+"");
        if (id != 0){
            lpbackground.setImageResource(id);
        } else {
            lpbackground.setImageResource(R.drawable.astrograph);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads the activity's own private preferences, not the default ones used for the
        // background. 2 serves as the "not stored" marker, so a stored PP1 of exactly 2 is also
        // ignored.
        SharedPreferences savedValue = getPreferences(0);
        int validation = savedValue.getInt("PP1", 2);
        int PP2 = savedValue.getInt("PP2", 2);
        if(validation != 2)
        {
            puntosPlayer1 = validation;
            puntosPlayer2 = PP2;
        }
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("PP1", getPuntosPlayer1());
        // PP1_OLD is written only when it differs from PP1; the same holds for player 2 below.
        if (getPuntosPlayer1() != getPuntosOldPlayer1()) {
            savedInstanceState.putInt("PP1_OLD", getPuntosOldPlayer1());
        }
        savedInstanceState.putInt("PP2", getPuntosPlayer2());
        if (getPuntosPlayer2() != getPuntosOldPlayer2()) {
            savedInstanceState.putInt("PP2_OLD", getPuntosOldPlayer2());
        }
        savedInstanceState.putLong("stop_millis", getStop_millis());
        savedInstanceState.putLong("stop_millis_timer", getStop_millis_timer());
        savedInstanceState.putInt("max_bar_width", max_bar_width);
        savedInstanceState.putInt("first_time", first_time);
        Log.v("RESUME", "SAVE INSTANCE");
        Log.v("RESUME", "max_bar_width "+max_bar_width);
        Log.v("RESUME", "first_time "+first_time);
    }

    public void onRestoreInstanceState (Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // A missing PP1_OLD or PP2_OLD key reads as 0, so init_lifepoints sees a difference from
        // the current total and counts that player's number up from 0.
        setPuntosPlayer1(savedInstanceState.getInt("PP1"));
        setPuntosOldPlayer1(savedInstanceState.getInt("PP1_OLD"));
        setPuntosPlayer2(savedInstanceState.getInt("PP2"));
        setPuntosOldPlayer2(savedInstanceState.getInt("PP2_OLD"));
        max_bar_width = savedInstanceState.getInt("max_bar_width");
        first_time = savedInstanceState.getInt("first_time");
        // Redraws the counters once the totals are back; the text views must already be assigned
        // at this point.
        init_lifepoints();
        Log.v("RESUME PP1", ""+getPuntosPlayer1());
        Log.v("RESUME PP1_OLD", ""+getPuntosOldPlayer1());
        Log.v("RESUME PP2", ""+getPuntosPlayer2());
        Log.v("RESUME PP2_OLD", ""+getPuntosOldPlayer2());
        Log.v("RESUME max_bar_width", ""+max_bar_width);

        long now = System.currentTimeMillis();
        // Time since stop_millis. The saved timer is kept only while less time than its own length
        // has passed: with stop_millis_timer 60000 and 45000 ms elapsed it stays 60000, and after
        // 70000 ms it becomes 0.
        long time_lapse = now - savedInstanceState.getLong("stop_millis");
        long stop_time = savedInstanceState.getLong("stop_millis_timer");

        if (time_lapse > stop_time){
            setStop_millis_timer(0);
        } else {
            setStop_millis_timer(stop_time);
        }
    }

    public void restore_bar(int player){
        ImageView bar;
        int pts, old_pts;
        // Any player value other than 1 selects player 2's bar and totals.
        if (player == 1){
            bar = main_LP_bar1;
            pts = puntosPlayer1;
            old_pts = puntosOldPlayer1;
        } else {
            bar = main_LP_bar2;
            pts = puntosPlayer2;
            old_pts = puntosOldPlayer2;
        }
        Log.v("RESUME", "RESTORE_BAR");
        Log.v("RESUME RESTORE LP", ""+pts);
        Log.v("RESUME RESTORE OLD_LP", ""+old_pts);
        // Does nothing while max_bar_width is 0, that is before any full width has been recorded
        // or restored.
        if(max_bar_width > 0){
            set_bar_percent(bar, pts, old_pts);
        }
    }

    /**
     * The bar width is scaled by points/8000 of the full width. With max_bar_width 400 and 6000
     * points the target is 400 * 0.75 = 300, and a further drop to 4000 points goes to 200.
     */
    public void set_bar_percent(final ImageView bar, int life_points, int old_life_points){

        double dbl_init_bar_width = bar.getMeasuredWidth();
        // An unmeasured bar reports width 0, for example before layout, so the recorded full width
        // is used instead.
        if (dbl_init_bar_width == 0){
            dbl_init_bar_width = max_bar_width;
        }
        Log.v("RESUME LP_BAR", "INIT_WIDTH: "+dbl_init_bar_width);
        Log.v("LP_BAR", "WIDTH: "+dbl_init_bar_width);
        Log.v("LP_BAR", "LP: "+life_points);
        // The first call takes the bar's current width as the 8000-point width and later calls
        // reuse it, so the scale is right only if the bar is at full length on that first call.
        if(first_time == 0){
            max_bar_width = (int) dbl_init_bar_width;
            first_time++;
        }
        double end_bar_width = max_bar_width * (life_points/8000.0);
        // Totals above 8000 are capped at full width, while percent below stays above 1.0 and
        // get_color_for_bar still gives green.
        if (life_points > 8000){
            end_bar_width = max_bar_width;
        }
        Log.v("RESUME LP_BAR", "LIFE POINTS: "+life_points);
        Log.v("RESUME LP_BAR", "END_WIDTH: "+(int)Math.floor(end_bar_width));
        final double percent = life_points/8000.0;

        Log.v("RESUME LP_BAR", "PERCENT "+percent);
        animate_bar_width(bar, end_bar_width, percent);
    }

    //regresar el color deacuerdo al porcentaje de vida para la barra
    public int get_color_for_bar(double percent){
        // Each range includes its upper end: 0.75 (6000 of 8000) is yellow, 0.5 (4000) is orange,
        // and 0.25 (2000) or anything lower, including 0 or negative, is red; anything above 0.75,
        // including over 1.0, is green.
        if (percent > 1.0){
            return GREEN_BAR_COLOR;
        } else if (percent > 0.75 && percent <= 1.0){
            return GREEN_BAR_COLOR;
        } else  if (percent > 0.50 && percent <= 0.75){
            return YELLOW_BAR_COLOR;
        } else if (percent > 0.25 && percent <= 0.50) {
            return ORANGE_BAR_COLOR;
        } else {
            return RED_BAR_COLOR;
        }
    }

    /**
     * end_width is the target width in pixels, floored to an int. The bar animates over 500 ms
     * from its measured width, and its colour is set again on every frame.
     */
    public void animate_bar_width(final ImageView lp_bar, final double end_width, final double live_points_percent){
        ValueAnimator anim = ValueAnimator.ofInt(lp_bar.getMeasuredWidth(), (int) Math.floor(end_width));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // Width goes through the layout params on every frame so the layout reflows as the
                // bar grows or shrinks.
                ViewGroup.LayoutParams layoutParams = lp_bar.getLayoutParams();
                layoutParams.width = val;
                lp_bar.setLayoutParams(layoutParams);
                int color = get_color_for_bar(live_points_percent);
                lp_bar.setImageResource(color);
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void addToLog(String historial, int player){
        // Any player other than 1 goes to player 2's log. Entries keep arrival order and are not
        // written to instance state.
        if(player == 1)
        {
            logPlayer1.add(historial);
        }
        else
        {
            logPlayer2.add(historial);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Any other request code that returns RESULT_OK is taken as a background choice, whose
        // "fondo" extra is a drawable resource id.
        if (requestCode == REQUEST_POINTS){
            if (resultCode == RESULT_OK) {
                points_changer(i);
            }
        } else {
            if (resultCode == RESULT_OK) {
                try {
                    int id = i.getIntExtra("fondo", 0);

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Stored in the default preferences, the same place update_background reads
                    // from in onCreate, so the choice also applies the next time the screen opens.
                    editor.putInt("fondo", id);
                    editor.commit();

                    update_background();
                    Log.v("Fondo LP", ""+id);
                } catch (Exception e) {
                    Log.e("FileSelectorActivity", "File select error", e);
                }
            }
        }
    }

    public void points_changer(Intent i){
        // Missing int extras read as 0, and only the chosen player's PP and LG values are used.
        int player = i.getIntExtra("player", 0);
        int PP1    = i.getIntExtra("PP1", 0);
        String LG1 = i.getStringExtra("LG1");
        int PP2    = i.getIntExtra("PP2", 0);
        String LG2 = i.getStringExtra("LG2");
        this.setP(player);

        //Cada vez que cambian los puntos de vida suena el contador
        play_sp(sonidoLifePoints);

        // Any player value other than 1 updates player 2.
        if (player == 1){
            // The bar starts animating to the new total before set_life_points below moves the old
            // total forward.
            set_bar_percent(main_LP_bar1, PP1, getPuntosOldPlayer1());
        } else {
            set_bar_percent(main_LP_bar2, PP2, getPuntosOldPlayer2());
        }
        if (player == 1){
            // The new total is stored first, then the log entry is added, then the counter
            // animates from the previous shown total.
            setPuntosPlayer1(PP1);
            addToLog(LG1, player);
            set_life_points(getPuntosOldPlayer1(), PP1, 1);
        } else {
            setPuntosPlayer2(PP2);
            addToLog(LG2, player);
            set_life_points(getPuntosOldPlayer2(), PP2, 2);
        }
    }

    public void init_lifepoints(){
        // Loads the font from the app's assets on each call.
        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/Vudotronic.otf");
        LP_player1.setTypeface(face);
        LP_player2.setTypeface(face);
        timer_min.setTypeface(face);
        int p1_lp_old = getPuntosOldPlayer1();
        int p1_lp = getPuntosPlayer1();
        int p2_lp_old = getPuntosOldPlayer2();
        int p2_lp = getPuntosPlayer2();
        // When old and current totals match, the number is shown directly; otherwise it counts up
        // or down over 2 seconds.
        if (p1_lp_old != p1_lp){
            set_life_points(p1_lp_old, p1_lp, 1);
        } else {
            LP_player1.setText("" + p1_lp);
        }
        if (p2_lp_old != p2_lp){
            set_life_points(p2_lp_old, p2_lp, 2);
        } else {
            LP_player2.setText("" + p2_lp);
        }
    }

    public void set_life_points(int lifePoints_old, int lifePoints, final int player){
        // Example: old 8000 and new 6500 make the text step from 8000 down to 6500 over 2000 ms.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(lifePoints_old, lifePoints);
        valueAnimator.setDuration(2 * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (player == 1){
                    LP_player1.setText(animation.getAnimatedValue().toString());
                } else {
                    LP_player2.setText(animation.getAnimatedValue().toString());
                }
            }
        });
        valueAnimator.start();
        // The old total jumps to the target as soon as the animation starts, so a second change
        // within the 2 seconds counts from that target, not from the number on screen. For
        // example, 8000 to 6500 followed at once by 5000 starts a second count at 6500, and both
        // animators update the same text view.
        if (player == 1){
            setPuntosOldPlayer1(lifePoints);
        } else {
            setPuntosOldPlayer2(lifePoints);
        }
    }

    public void erase_logs(){
        // Replaces the lists instead of clearing them, so a list obtained earlier through
        // getLogPlayer1 or getLogPlayer2 keeps its entries.
        logPlayer1 = new ArrayList<String>();
        logPlayer2 = new ArrayList<String>();
    }

    public void play_sp(int resource){
        // mp refers only to the player created by the most recent call; the one before is released.
        if (mp != null) mp.release();
        mp = MediaPlayer.create(this, resource);
        mp.start();
    }

    //get y set
    public void setPuntosPlayer1(int puntos){
        puntosPlayer1 = puntos;
    }

    public void setPuntosPlayer2(int puntos){
        puntosPlayer2 = puntos;
    }

    public int getP() { return p; }

    public void setP(int p) { this.p = p; }

    public int getO() { return o; }

    public void setO(int o) { this.o = o; }

    public int getPuntosPlayer1(){
        return puntosPlayer1;
    }

    public int getPuntosPlayer2(){
        return puntosPlayer2;
    }

    public int getPlayer() {
        return player;
    }

    public int getOperacion() {
        return operacion;
    }

    public ArrayList<String> getLogPlayer1() {
        return logPlayer1;
    }

    public void setLogPlayer1(ArrayList<String> logPlayer1) {
        this.logPlayer1 = logPlayer1;
    }

    public ArrayList<String> getLogPlayer2() {
        return logPlayer2;
    }

    public void setLogPlayer2(ArrayList<String> logPlayer2) {
        this.logPlayer2 = logPlayer2;
    }

    /**
     * Static like the totals, so these can be read and changed without an activity instance.
     */
    public static int getPuntosOldPlayer1() { return puntosOldPlayer1; }

    public static void setPuntosOldPlayer1(int puntos) { puntosOldPlayer1 = puntos; }

    public static int getPuntosOldPlayer2() {
        return puntosOldPlayer2;
    }

    public static void setPuntosOldPlayer2(int puntos) { puntosOldPlayer2 = puntos; }

    public static int getIniciada() {
        return iniciada;
    }

    public long getTimer_millis() {
        return timer_millis;
    }

    public void setTimer_millis(long timer_millis) {
        this.timer_millis = timer_millis;
    }

    public static void setIniciada(int val) { iniciada = val; }

    public long getStop_millis() { return stop_millis; }

    public void setStop_millis(long stop_millis) { this.stop_millis = stop_millis; }

    public long getStop_millis_timer() { return stop_millis_timer; }

    public void setStop_millis_timer(long stop_millis_timer) { this.stop_millis_timer = stop_millis_timer; }

    public boolean isReset_timer() { return reset_timer; }

    public void setReset_timer(boolean reset_timer) { this.reset_timer = reset_timer; }

    public ImageView getMain_LP_bar1() {
        return main_LP_bar1;
    }

    public void setMain_LP_bar1(ImageView main_LP_bar1) {
        this.main_LP_bar1 = main_LP_bar1;
    }

    public ImageView getMain_LP_bar2() {
        return main_LP_bar2;
    }

    public void setMain_LP_bar2(ImageView main_LP_bar2) {
        this.main_LP_bar2 = main_LP_bar2;
    }

    public TextView getLP_player1() { return LP_player1; }

    public void setLP_player1(TextView LP_player1) { this.LP_player1 = LP_player1; }

    public TextView getLP_player2() { return LP_player2; }

    public void setLP_player2(TextView LP_player2) { this.LP_player2 = LP_player2; }

    public TextView getTimer_min() {
        return timer_min;
    }

    public void setTimer_min(TextView timer_min) {
        this.timer_min = timer_min;
    }
}
