/*
 * Edits one note: onCreate loads the row named by the "rowId" extra, or starts a blank note when
 * that id is null or "-1", into the title and text fields and the shared static notaActual. It
 * then wires buttons to save, go back, clear or delete, share and lock the note. Text watchers set
 * the cambios flag, so going back asks whether to save first. The save button writes notaActual
 * through DBAdapter, inserting when no row exists yet and updating otherwise, and finishes unless
 * salir has been cleared.
 */
package com.zalsaren.blocknotas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class NotaActivity extends Activity {
	
	public EditText editTextTitulo;
	public LineEditText editTextTexto;
	public TextView textViewFecha;
	/**
	 * Row id as text from the launching intent; null or "-1" means the note is not stored yet, and
	 * it is replaced by the new id after the first successful insert.
	 */
	public String rowId;
	public DBAdapter myDb;
	public ImageButton botonGuardar;
	public ImageButton botonVolver;
	public ImageButton botonBorrar;
	public ImageButton botonCompartir;
	public ImageButton botonProteger;
	/**
	 * True once either text field changes after creation; decides whether going back shows the
	 * save prompt.
	 */
	public boolean cambios;
	/**
	 * Static, so the lock dialog's listeners reach it as NotaActivity.notaActual; replaced with a
	 * fresh Nota on every onCreate.
	 */
	public static Nota notaActual;
	final Context context = this;
	/**
	 * When false, the save button stores the note without closing the screen; the lock dialog
	 * clears it only around its own save call.
	 */
	public boolean salir = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nota);
		
		cambios = false;

		Bundle b = getIntent().getExtras();
		// The caller passes the row id as a string extra named "rowId".
		rowId = b.getString("rowId");

		editTextTitulo = (EditText) findViewById(R.id.editTextTitulo);
		editTextTexto = (LineEditText) findViewById(R.id.editTextTexto);
		textViewFecha = (TextView) findViewById(R.id.textViewFecha);
		// Shows the current date for a new note; a loaded row overwrites it with its stored date
		// below.
		textViewFecha.setText(Nota.obtenerFecha());
		notaActual = new Nota();

		if (rowId != null && !rowId.equals("-1")) {

			// recuperamos los datos de la base de datos y los mostramos
			openDBL();
			// Reading goes through openDBL, while every write below uses openDB.
			Cursor cursor = myDb.getRow(Long.parseLong(rowId));

			if (cursor.moveToFirst()) {
				// Each row overwrites notaActual and the fields, so if the cursor held several
				// rows the last one would win.
				do {
					notaActual.setId(Long.parseLong(cursor.getString(DBAdapter.COL_ROWID))); notaActual.setTitulo(cursor.getString(DBAdapter.COL_TITULO)); notaActual.setTexto(cursor.getString(DBAdapter.COL_TEXTO));
					notaActual.setDate(cursor.getString(DBAdapter.COL_DATE)); notaActual.setEstado(cursor.getString(DBAdapter.COL_ESTADO)); notaActual.setPassword(cursor.getString(DBAdapter.COL_PASSWORD));
					editTextTitulo.setText(notaActual.getTitulo());
					editTextTexto.setText(notaActual.getTexto());
					textViewFecha.setText(notaActual.getDate());
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDB();
		}
		else{
			// A new note starts unlocked; estado "1" marks a locked note.
			notaActual.setEstado("0");
		}
		// For a locked note the label by the lock button offers to unlock instead.
		if(notaActual.getEstado().equals("1")){
			TextView textViewProteger = (TextView) findViewById(R.id.textViewProteger);
			textViewProteger.setText(getString(R.string.desproteger));
		}
		botonGuardar = (ImageButton) this.findViewById(R.id.imagenGuardar);
		botonGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the fields and a fresh date into notaActual before writing; estado and
				// password keep whatever the lock dialog set.
				notaActual.setDate(Nota.obtenerFecha()); notaActual.setTexto(editTextTexto.getText().toString()); notaActual.setTitulo(editTextTitulo.getText().toString());
				if (rowId != null && !rowId.equals("-1")) {
					// ACTUALIZAMOS LA NOTA
					long idActual = Long.parseLong(rowId);
					openDB();
					myDb.updateRow(idActual, notaActual.getTitulo(), notaActual.getTexto(), notaActual.getDate(), notaActual.getEstado(), notaActual.getPassword());
					closeDB();
				} else {
					openDB();
					long nuevoId = myDb.insertRow(notaActual.getTitulo(), notaActual.getTexto(), notaActual.getDate(), notaActual.getEstado(), notaActual.getPassword());
					closeDB();
					// A result of -1 leaves rowId unchanged, so a later save inserts again; any
					// other id makes later saves update that row.
					if (nuevoId != -1)
						rowId = "" + nuevoId;
				}
				// Clearing cambios means going back right after a save does not prompt.
				cambios = false;
				if(salir)
				finish();
			}

		});

		// Save prompt, shown by the back arrow only while cambios is true; No drops the edits and
		// leaves.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.guardar_los_cambios))
				.setMessage(getString(R.string.desea_guardar))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						botonGuardar.callOnClick();
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cambios = false;
						finish();
					}
				});

		botonVolver = (ImageButton) this.findViewById(R.id.imagenVolver);
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cambios) {
					builder.show();
				} else {
					finish();
				}
			}
		});

		// Confirmation for deleting the whole row, reached from the third entry of the clear menu.
		final AlertDialog.Builder builderBorrar = new AlertDialog.Builder(this);
		builderBorrar.setTitle(getString(R.string.eliminando_nota))
				.setMessage(getString(R.string.estas_seguro_de_eliminar_nota))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openDB();
						myDb.deleteRow(Long.parseLong(rowId));
						closeDB();
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		botonBorrar = (ImageButton) this.findViewById(R.id.imagenBorrar);
		botonBorrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Menu indices: 0 empties the title, 1 empties the text, 2 asks to delete the
				// note; emptying a field fires its watcher and so sets cambios.
				CharSequence[] options = { getString(R.string.borrar_titulo), getString(R.string.borrar_el_texto), getString(R.string.eliminar_nota) };
				AlertDialog.Builder builderB = new AlertDialog.Builder(view.getContext());
				builderB.setCancelable(false);
				builderB.setTitle(getString(R.string.elija_que_desea_hacer));
				builderB.setItems(options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							editTextTitulo.setText("");
						}
						if (which == 1) {
							editTextTexto.setText("");
						}
						if (which == 2) {
							builderBorrar.show();
						}

					}
				});
				builderB.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builderB.show();
			}
		});
		botonCompartir = (ImageButton) this.findViewById(R.id.imagenCompartir);
		botonCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Only the body text is shared, not the title.
				sendIntent.putExtra(Intent.EXTRA_TEXT, editTextTexto.getText().toString());
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
		
		botonProteger = (ImageButton) this.findViewById(R.id.imagenProteger);
		botonProteger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mostrarDialogo(notaActual);
			}
		});
		// Watchers are attached after the stored text was set above, so loading a note does not
		// count as a change.
		editTextTexto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cambios = true;
				textViewFecha.setText(Nota.obtenerFecha());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextTitulo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cambios = true;
				textViewFecha.setText(Nota.obtenerFecha());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	} // onCreate

	private void openDB() {
		myDb = new DBAdapter(this);
		myDb.open();
	}

	private void openDBL() {
		myDb = new DBAdapter(this);
		myDb.openL();
	}

	private void closeDB() {
		myDb.close();
	}

	
	@Override
	public void onBackPressed() {
		// System Back takes the same path as the back arrow, so unsaved changes still bring up the
		// save prompt.
		botonVolver.callOnClick();
	}

	public void mostrarDialogo(Nota notaActual){
		LayoutInflater li = LayoutInflater.from(context);
		// This default layout stays only when estado is neither "0" nor "1".
		int prompts = R.layout.prompts;
		
		//si no está protegida mostramos el dialogo de proteger
		if(notaActual.getEstado().equals("0"))
			prompts = R.layout.prompts_proteger;
		
		//si esta protegida mostramos el dialogo de desproteger
		if(notaActual.getEstado().equals("1"))
			prompts = R.layout.prompts_desproteger;
		
		View promptsView = li.inflate(prompts, null);

		//creamos el dialogo con la vista personalizada
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		//obtenemos el campo de texto del dialogo
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		
		//cuando dan click al botón si = ok
		alertDialogBuilder.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						//si no está protegida al dar <OK> se protege
						if(NotaActivity.notaActual.getEstado().equals("0")){
							NotaActivity.notaActual.setEstado("1");
							NotaActivity.notaActual.setPassword(userInput.getText().toString());
							salir = false;
							botonGuardar.callOnClick();
							salir=true;
							TextView textViewProteger = (TextView) findViewById(R.id.textViewProteger);
							textViewProteger.setText(getString(R.string.desproteger));
						}
						else {//si esta protegida se desprotege
							// Unlocking needs the typed text to equal the stored password exactly;
							// a mismatch shows an error and the note stays locked.
							if(NotaActivity.notaActual.getPassword().equals(userInput.getText().toString())){ 
								// Only estado changes here; the stored password is kept.
								NotaActivity.notaActual.setEstado("0"); 
								salir = false;
								botonGuardar.callOnClick();
								salir = true;
								TextView textViewProteger = (TextView) findViewById(R.id.textViewProteger);
								textViewProteger.setText(getString(R.string.proteger));
							}
							else {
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
						
					}
				})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

		//creamos el alertdialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		//mostramos el alertdialog
		alertDialog.show();

	}
}
