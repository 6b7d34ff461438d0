/*
 * Shows every stored note in a list with a count and a date line, and routes taps either into
 * editing or into password handling. populateListView copies all rows from a read-only DBAdapter
 * into Nota objects, closes the database, and installs click listeners that capture that list; it
 * runs on create and on every resume, so changes made in NotaActivity show up on return. The
 * static notaActual and pos carry the selected note between the listeners and mostrarDialogo,
 * which asks for a password and then opens the note or sets or clears its protection by rewriting
 * the row before reloading the list. Notes are opened by sending their id as the string extra
 * rowId, with -1 for a new note.
 */
package com.zalsaren.blocknotas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends Activity {
	
	//Actividad principal que muestra las notas en una lista. 
	//En caso de  se cree una nota nueva en la classe
	//NotaActivity se actualizara la lista 
	 
	public TextView textViewNumNotas;
	public TextView textViewFechaMain;
    public ListView myList;
    /**
     * Static and shared by the list listeners and the dialog callbacks; it is overwritten on each
     * selection.
     */
    public static Nota notaActual;
    final Context context = this;
    public DBAdapter myDb;
    /**
     * Index of the last tapped row; the long-press menu callback reads it to find its note.
     */
    public static int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Gives notaActual a value before any listener or dialog writes to it or reads it.
        notaActual = new Nota();
        textViewNumNotas = (TextView) findViewById(R.id.textViewNumNotas);
        textViewFechaMain = (TextView) findViewById(R.id.textViewFechaMain);
        
        ImageButton botonNuevo = (ImageButton) findViewById(R.id.imagenNuevo);
        botonNuevo.setOnClickListener(new View.OnClickListener() {

			//Boton nueva nota
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        NotaActivity.class);
                Bundle b = new Bundle();
                // The string -1 tells NotaActivity to start a new note; existing notes send their
                // numeric id instead.
                b.putString("rowId", "-1");
                i.putExtras(b);
                startActivity(i);
            }
        });
        
        ImageButton botonSalir = (ImageButton) findViewById(R.id.imagenSalir);
        botonSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends the whole task to the background and then ends this activity.
                moveTaskToBack(true);
                finish();
            }
        });
        // onResume runs after onCreate and calls this again, so the list is built twice on launch.
        populateListView();

    }
    
    /**
     * Opens a writable handle for the dialog updates; each call replaces myDb with a fresh
     * adapter.
     */
    private void openDB() {
        myDb = new DBAdapter(this);
        myDb.open();
    }
    
    private void populateListView() {
    	openDBL();
    	Cursor cursor = myDb.getAllRows();

    	// Final so the listeners below can capture it; each refresh builds a new list and new
    	// listeners.
    	final ArrayList<Nota> notas = new ArrayList<Nota>();
    	notas.clear();
    	// Array list for list view
    	if (cursor.moveToFirst()) {
    		do {
    			Nota nuevaNota = new Nota();
    			// Reading by COL_ index depends on the column order of ALL_KEYS.
    			nuevaNota.setId(cursor.getLong(DBAdapter.COL_ROWID));
    			nuevaNota.setTitulo(cursor.getString(DBAdapter.COL_TITULO));
    			nuevaNota.setTexto(cursor.getString(DBAdapter.COL_TEXTO));
    			nuevaNota.setDate(cursor.getString(DBAdapter.COL_DATE));
    			nuevaNota.setEstado(cursor.getString(DBAdapter.COL_ESTADO));
    			nuevaNota.setPassword(cursor.getString(DBAdapter.COL_PASSWORD));
    			notas.add(nuevaNota);
    		} while (cursor.moveToNext());
    	}
    	// Set para el adapter con la lista
    	int numNotas = cursor.getCount();
    	cursor.close();
    	// After this the list works only from the copied Nota objects, not from the database.
    	closeDB();
    	textViewNumNotas.setText(getString(R.string.Notas)+" "+numNotas);
    	textViewFechaMain.setText(Nota.obtenerFecha());
    	NotasAdapter adapter = new NotasAdapter(this, notas);
    		
    	myList = (ListView) findViewById(R.id.listViewNotas);
    	myList.setAdapter(adapter);
    		
    	//Click corto sobre una nota
    	myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view,
    		int position, long id) {
    			pos = position;

    			//Si nota protegida se lanza un dialogo
    			if (notas.get(position).getEstado().equals("1")) {
    				notaActual.setId(notas.get(position).getId());
    				notaActual.setTitulo(notas.get(position).getTitulo());
    				notaActual.setTexto(notas.get(position).getTexto());
    				notaActual.setDate(notas.get(position).getDate());
    				notaActual.setEstado(notas.get(position).getEstado());
    				notaActual.setPassword(notas.get(position).getPassword());
    				mostrarDialogo(false);

    			//Si nota no protegida se lanza la actividad de edicion de la nota
    			} else {
    				// The id is turned into a string to match the format of the rowId extra.
    				String item = notas.get(position).getId() + "";
    				Intent i = new Intent(getApplicationContext(),
    				NotaActivity.class);
    				Bundle b = new Bundle();
    				b.putString("rowId", item);
    				i.putExtras(b);
    				startActivity(i);
    			}
    		}
    	});
    	myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		public boolean onItemLongClick(AdapterView<?> parent, View view,
    		int position, long id) {
    			//Click largo sobre una nota
    			//Menu
    			String estado = notas.get(position).getEstado();
    			pos = position;
    			CharSequence[] options = { getString(R.string.poner_contrasena_pulse_aqui),
    			getString(R.string.volver_hacia_atras_pulse_aqui)};
    			CharSequence[] options2 = { getString(R.string.quitar_contrasena_pulse_aqui),
    			getString(R.string.volver_hacia_atras_pulse_aqui)};
    			// Protected notes get the remove-password entry and the rest get the set-password
    			// entry; the second entry is the same go-back text in both menus.
    			if (estado.equals("1")) {
    				options = options2;
    			}

    			AlertDialog.Builder builderB = new AlertDialog.Builder(view.getContext());
    			builderB.setCancelable(false);
    			builderB.setTitle(getString(R.string.elija_que_desea_hacer));
    			builderB.setItems(options, new DialogInterface.OnClickListener() {
    				//Clicks en los botones del menu
    				public void onClick(DialogInterface dialog, int which) {

    					// Only the first entry acts; choosing the second just closes the menu.
    					if (which == 0) {
    						// A new Nota is used, so editing notaActual later does not change the
    						// entry held in the list.
    						notaActual = new Nota();
    						notaActual.setId(notas.get(pos).getId());
    						notaActual.setTitulo(notas.get(pos).getTitulo());
    						notaActual.setTexto(notas.get(pos).getTexto());
    						notaActual.setDate(notas.get(pos).getDate());
    						notaActual.setEstado(notas.get(pos).getEstado());
    						notaActual.setPassword(notas.get(pos).getPassword());
    						//Se muestra un dialogo para poner contraseña
    						if (estado.equals("0")) {
    							mostrarDialogo(true);
    						//Se muestra un dialogo para quitar contraseña
    						} else {
    							mostrarDialogo(true);
    						}
    					} 
    				}
    			});
    			//Mostramos el menu 
    			builderB.show();
    			//Retornamos el resultado
    			return true;
    		}
    	});
    }
    
    /**
     * Read-only handle, used only for listing.
     */
    private void openDBL() {
        myDb = new DBAdapter(this);
        myDb.openL();
    }

    private void closeDB() {
        myDb.close();
    }

    //Cada vez que la activity MainActivity entre en foco llamara a populateListview
    //que actualizara el adapter de la Lista de notas
    public void onResume() {
    	super.onResume();
    	populateListView();
    }
    //demuestra el dialogo 
    public void mostrarDialogo (Boolean resetear) {
        LayoutInflater li = LayoutInflater.from(context);
        
        int prompts = R.layout.prompts;
        
        if (resetear) {
        	if (notaActual.getEstado().equals("0")) prompts = R.layout.prompts_proteger;
        	if (notaActual.getEstado().equals("1")) prompts = R.layout.prompts_desproteger;

        }
        View promptsView = li.inflate(prompts, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        // Each of the three layouts must contain this field id, or userInput is null.
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Instanciamos el dialogo y lo asociamos con el Builder
        alertDialogBuilder
        .setCancelable(false)
        .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    	
                    	//Dependiendo del estado de la nota se operara de una forma u otra
                    	if (notaActual.getEstado().equals("0")) {
                    		if (resetear) {
                    			notaActual.setEstado("1");
                    			notaActual.setPassword(userInput.getText().toString());
                    			openDB() ;
                				// Title, text and date are passed back unchanged from notaActual,
                				// so only the state and the password change in the row.
                				myDb.updateRow(notaActual.getId(), notaActual.getTitulo(), notaActual.getTexto(), notaActual.getDate(), "1", userInput.getText().toString());
                    			closeDB();
                    		}
                    	} else {
                    		// Any estado other than 0 needs an exact match: a stored abc accepts
                    		// abc but rejects ABC.
                    		if (notaActual.getPassword().equals(userInput.getText().toString())) {
                    			if (resetear) {
                        			notaActual.setEstado("0");
                        			openDB() ;
        	    					// The row keeps its old password while estado goes back to 0.
        	    					myDb.updateRow(notaActual.getId(), notaActual.getTitulo(), notaActual.getTexto(), notaActual.getDate(), "0", notaActual.getPassword());
                        			closeDB();
                        		} else {                                
                        			String item = notaActual.getId()+""; 
                				
                        			Intent i = new Intent(getApplicationContext(), NotaActivity.class);
            	
                        			Bundle b = new Bundle();
                        			b.putString("rowId", item);
                        			i.putExtras(b);

	                				startActivity(i);
                    			}
                    		} else { 
                    			
                    			// A wrong password only shows this message; the note and the row
                    			// stay as they were.
                    			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    			builder1.setMessage(getString(R.string.contrasena_incorrecta));
                    			builder1.setCancelable(true);
                    			
                    			builder1.setPositiveButton(getString(R.string.Aceptar),
            	                        new DialogInterface.OnClickListener() {
            	                    	
            	                            public void onClick(DialogInterface dialog, int id) {
            	                               
            	                            	dialog.cancel();
            	                            }
                    				});
                    			AlertDialog alert11 = builder1.create();
                    			alert11.show();
                    		}	
                    	}
                		// Runs after every OK branch, so the list shows the state now stored and
                		// the listeners capture the reloaded notes.
                		populateListView();
                    }
                })
        .setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Cancel closes the dialog without touching the note or reloading the
                        // list.
                        dialog.cancel();
                    }
                });
 
        // crear el Dialog con el Builder
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        alertDialog.show();
    }

}
