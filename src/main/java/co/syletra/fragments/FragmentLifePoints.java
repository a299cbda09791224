package co.syletra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.syletra.yugiohprices.Calculadora;
import co.syletra.yugiohprices.Fondos;
import co.syletra.yugiohprices.LifePoints;
import co.syletra.yugiohprices.R;

/**
 * Vista del contador: los puntos de ambos jugadores, sus barras y el timer, que entrega a
 * LifePoints. Los resultados de la calculadora (1) y del selector de fondo (2) llegan a la
 * actividad, por eso se inician desde ella.
 */
public class FragmentLifePoints extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_life_points, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final LifePoints lp = (LifePoints) getActivity();
        lp.setLP_player1(view.findViewById(R.id.lp_player1));
        lp.setLP_player2(view.findViewById(R.id.lp_player2));
        lp.setTimer_min(view.findViewById(R.id.timer_min));
        lp.setMain_LP_bar1(view.findViewById(R.id.lp_bar1));
        lp.setMain_LP_bar2(view.findViewById(R.id.lp_bar2));
        lp.init_lifepoints();

        lp.LP_player1.setOnClickListener(v -> cambiarPuntos(1, lp.getPuntosPlayer1()));
        lp.LP_player2.setOnClickListener(v -> cambiarPuntos(2, lp.getPuntosPlayer2()));
        view.findViewById(R.id.btn_fondo).setOnClickListener(v ->
                getActivity().startActivityForResult(new Intent(getActivity(), Fondos.class), 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Despues de onRestoreInstanceState de la actividad
        LifePoints lp = (LifePoints) getActivity();
        lp.restore_bar(1);
        lp.restore_bar(2);
    }

    private void cambiarPuntos(int player, int puntos) {
        Intent i = new Intent(getActivity(), Calculadora.class);
        i.putExtra("player", player);
        i.putExtra("puntos", puntos);
        getActivity().startActivityForResult(i, LifePoints.REQUEST_POINTS);
    }
}
