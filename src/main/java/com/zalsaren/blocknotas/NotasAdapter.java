/*
 * Builds one list row per Nota in datos, showing a lock image when estado is "1", the title, the
 * note's id in a row-id text view and a position number starting at 1. getView inflates
 * item_layout anew on every call and does not reuse convertView.
 */
package com.zalsaren.blocknotas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NotasAdapter extends ArrayAdapter {
	private Context context;
	private ArrayList<Nota> datos = new ArrayList<Nota>();

	public NotasAdapter(Context context, ArrayList datos) {
		super(context, R.layout.item_layout, datos);
		this.context = context;
		this.datos = datos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//obtenemos la instacia del inflater
		LayoutInflater inflater = LayoutInflater.from(context);
				
		//inflamos la vista con nuestro layout
		View item = inflater.inflate(R.layout.item_layout, null);
		
		ImageView imagen = (ImageView) item.findViewById(R.id.imageViewLapiz);
		// Any other estado keeps the layout's default image.
		if(datos.get(position).getEstado().equals("1")){
			imagen.setImageResource(R.drawable.cerrado);
		}
		
		//obtenemos el campo titulo
		TextView titulo = (TextView) item.findViewById(R.id.textViewItemTitulo);
		titulo.setText(datos.get(position).getTitulo());
		
		TextView rowId = (TextView) item.findViewById(R.id.textViewRowId);
		rowId.setText(Long.toString(datos.get(position).getId()));
		
		//obtenemos el campo numero
		TextView numero = (TextView) item.findViewById(R.id.textViewItemNumber);
		// Numbering is 1-based: position 0 shows "1".
		numero.setText(String.valueOf(position+1));
		
		//devolvemos la vista obtenida
		return item;
	}
}
