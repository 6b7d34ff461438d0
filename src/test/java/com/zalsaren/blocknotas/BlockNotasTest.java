/*
 * Robolectric tests that drive the note list (MainActivity) and the note editor (NotaActivity)
 * through their views, dialogs and started intents, then check the stored rows through DBAdapter.
 * Helpers seed rows straight into the database, start the launcher activity and follow each
 * started intent into NotaActivity. Every click runs the main looper until idle, so dialogs,
 * finish calls and database writes happen before the assertions. The list controller is kept in a
 * field so tests can pause and resume it, which forces the list to reload.
 */
package com.zalsaren.blocknotas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BlockNotasTest {

	/**
	 * Fixed date stored by guardar; editarNota relies on it differing from the text obtenerFecha
	 * gives now.
	 */
	private static final String FECHA = "01/01/2000 00:00:00";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by abrirLista; inicio and nuevaNota pause and resume it to reload the list.
	 */
	private ActivityController<? extends Activity> lista;

	//Arranca la app como el lanzador: la actividad MAIN/LAUNCHER del manifiesto
	private MainActivity abrirLista() throws Exception {
		// Resolving the launch intent from the manifest makes the cast to MainActivity fail if
		// another activity is the launcher.
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		lista = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		return (MainActivity) lista.get();
	}

	//Sigue el intent que la actividad ha lanzado hasta NotaActivity
	private NotaActivity seguir(Activity a) {
		// getNextStartedActivity consumes the intent, so each started activity can be followed
		// only once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NotaActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(NotaActivity.class, i).setup().get();
	}

	private NotaActivity abrirPrimera() throws Exception {
		MainActivity m = abrirLista();
		// The first row must be an unprotected note, otherwise a password dialog opens instead of
		// NotaActivity.
		tocar(m, 0);
		return seguir(m);
	}

	private long guardar(String titulo, String estado, String password) {
		DBAdapter db = new DBAdapter(app).open();
		// The body is derived from the title, so "Viaje" gets "texto Viaje", as editarNota and
		// compartir expect.
		long id = db.insertRow(titulo, "texto " + titulo, FECHA, estado, password);
		db.close();
		return id;
	}

	//titulo, texto, date, estado, password de la nota; null si no existe
	private String[] leer(long id) {
		DBAdapter db = new DBAdapter(app).openL();
		Cursor c = db.getRow(id);
		// Cursor columns 1 to 5 become array slots 0 to 4, so v[3] is the state and v[4] the
		// password. An empty cursor gives null, which limpiarYBorrar uses to confirm a deletion.
		String[] v = c.getCount() == 0 ? null : new String[] { c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5) };
		c.close();
		db.close();
		return v;
	}

	private static void clic(View v) {
		v.performClick();
		// Runs queued main-looper work so the effects of the click are visible to the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String texto(Activity a, int id) {
		return texto(a.getWindow().getDecorView(), id);
	}

	private static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	private static AlertDialog dialogo() {
		// Always the most recent dialog, so callers must act on it before anything else opens one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	//Escribe la contraseña (si la hay) en el dialogo y pulsa el boton
	private static void responder(String clave, int boton) {
		// Null skips typing, which is used when only the cancel button is pressed.
		if (clave != null)
			((EditText) dialogo().findViewById(R.id.editTextDialogUserInput)).setText(clave);
		clic(dialogo().getButton(boton));
	}

	private static void elegir(int item) {
		// Clicks the given row of the latest dialog's item list, then idles the looper like clic.
		shadowOf(dialogo()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String mensaje() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	private static View fila(MainActivity m, int pos) {
		ListView l = m.findViewById(R.id.listViewNotas);
		// Builds a fresh row view from the adapter, so it reflects current data without a layout
		// pass.
		return l.getAdapter().getView(pos, null, l);
	}

	private static int imagen(MainActivity m, int pos) {
		ImageView i = fila(m, pos).findViewById(R.id.imageViewLapiz);
		// Returns the drawable resource the icon was loaded from, to compare with R.drawable.lapiz
		// or R.drawable.cerrado.
		return shadowOf(i.getDrawable()).getCreatedFromResId();
	}

	private static void tocar(MainActivity m, int pos) {
		ListView l = m.findViewById(R.id.listViewNotas);
		// Position and id are both passed as pos; the row's database id is read from textViewRowId
		// instead.
		l.performItemClick(fila(m, pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pulsarLargo(MainActivity m, int pos) {
		ListView l = m.findViewById(R.id.listViewNotas);
		// Calls the list's long-click listener directly, so a listener must be set.
		l.getOnItemLongClickListener().onItemLongClick(l, fila(m, pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inicio() throws Exception {
		MainActivity m = abrirLista();
		assertEquals("Notas 0", texto(m, R.id.textViewNumNotas));
		String hoy = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
		// Only the date part is compared, because the seconds may change between creation and the
		// check.
		assertTrue(texto(m, R.id.textViewFechaMain).startsWith(hoy));
		assertEquals(0, ((ListView) m.findViewById(R.id.listViewNotas)).getAdapter().getCount());
		//al volver a la lista no queda ningun cursor abierto
		lista.pause().resume();
		for (Throwable t : ShadowCloseGuard.getErrors())
			assertFalse(t.getMessage(), t.getMessage().contains("Cursor"));
	}

	@Test
	public void nuevaNota() throws Exception {
		MainActivity m = abrirLista();
		clic(m.findViewById(R.id.imagenNuevo));
		// A new note is requested with the rowId extra set to the string "-1".
		assertEquals("-1", shadowOf(m).peekNextStartedActivity().getStringExtra("rowId"));
		NotaActivity n = seguir(m);
		escribir(n, R.id.editTextTitulo, "Compra");
		escribir(n, R.id.editTextTexto, "pan");
		clic(n.findViewById(R.id.imagenGuardar));
		assertTrue(n.isFinishing());

		lista.pause().resume();
		assertEquals("Notas 1", texto(m, R.id.textViewNumNotas));
		View f = fila(m, 0);
		// The row number shown is 1-based: the first row displays "1".
		assertEquals("1", texto(f, R.id.textViewItemNumber));
		assertEquals("Compra", texto(f, R.id.textViewItemTitulo));
		String[] v = leer(Long.parseLong(texto(f, R.id.textViewRowId)));
		assertEquals("Compra", v[0]);
		assertEquals("pan", v[1]);
		// A newly saved note gets state "0", meaning unprotected.
		assertEquals("0", v[3]);
	}

	@Test
	public void editarNota() throws Exception {
		long id = guardar("Viaje", "0", null);
		NotaActivity n = abrirPrimera();
		assertEquals("Viaje", texto(n, R.id.editTextTitulo));
		assertEquals("texto Viaje", texto(n, R.id.editTextTexto));
		assertEquals(FECHA, texto(n, R.id.textViewFecha));
		escribir(n, R.id.editTextTexto, "nuevo");
		clic(n.findViewById(R.id.imagenGuardar));
		assertTrue(n.isFinishing());
		String[] v = leer(id);
		assertEquals("nuevo", v[1]);
		// Saving replaces the stored date with the current time, so it no longer equals FECHA.
		assertNotEquals(FECHA, v[2]);
	}

	@Test
	public void salirDeUnaNota() throws Exception {
		long id = guardar("Viaje", "0", null);
		NotaActivity n = abrirPrimera();
		// With no changes, Volver finishes at once and opens no dialog.
		clic(n.findViewById(R.id.imagenVolver));
		assertTrue(n.isFinishing());
		assertNull(dialogo());

		//con cambios: Atras pregunta, tambien tras cerrar el aviso sin responder; "no" sale sin guardar
		n = abrirPrimera();
		escribir(n, R.id.editTextTitulo, "Otro");
		n.onBackPressed();
		// Cancelling the question must not block it: the next Atras press asks again.
		dialogo().cancel();
		n.onBackPressed();
		assertFalse(n.isFinishing());
		assertEquals(n.getString(R.string.guardar_los_cambios), shadowOf(dialogo()).getTitle().toString());
		clic(dialogo().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(n.isFinishing());
		// The negative answer leaves the stored title as it was.
		assertEquals("Viaje", leer(id)[0]);

		//con cambios: Volver y "si" guarda y sale
		n = abrirPrimera();
		escribir(n, R.id.editTextTitulo, "Otro");
		clic(n.findViewById(R.id.imagenVolver));
		clic(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(n.isFinishing());
		assertEquals("Otro", leer(id)[0]);
	}

	@Test
	public void limpiarYBorrar() throws Exception {
		long id = guardar("Viaje", "0", null);
		NotaActivity n = abrirPrimera();
		clic(n.findViewById(R.id.imagenBorrar));
		// Menu item 0 clears the title, item 1 clears the body, and item 2 asks before deleting
		// the note.
		elegir(0);
		assertEquals("", texto(n, R.id.editTextTitulo));
		clic(n.findViewById(R.id.imagenBorrar));
		elegir(1);
		assertEquals("", texto(n, R.id.editTextTexto));

		clic(n.findViewById(R.id.imagenBorrar));
		elegir(2);
		assertEquals(n.getString(R.string.estas_seguro_de_eliminar_nota), mensaje());
		// Declining the deletion keeps both the activity and the row.
		clic(dialogo().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(n.isFinishing());
		assertEquals("Viaje", leer(id)[0]);

		clic(n.findViewById(R.id.imagenBorrar));
		elegir(2);
		clic(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(n.isFinishing());
		assertNull(leer(id));
	}

	@Test
	public void compartir() throws Exception {
		guardar("Viaje", "0", null);
		NotaActivity n = abrirPrimera();
		clic(n.findViewById(R.id.imagenCompartir));
		Intent i = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("text/plain", i.getType());
		// Only the body is shared, not the title.
		assertEquals("texto Viaje", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void protegerDesdeLaNota() throws Exception {
		long id = guardar("Diario", "0", null);
		NotaActivity n = abrirPrimera();
		clic(n.findViewById(R.id.imagenProteger));
		// The typed password is stored exactly as entered, and the note stays open with its label
		// switched to desproteger.
		responder("clave", AlertDialog.BUTTON_POSITIVE);
		assertFalse(n.isFinishing());
		assertEquals("1", leer(id)[3]);
		assertEquals("clave", leer(id)[4]);
		assertEquals(n.getString(R.string.desproteger), texto(n, R.id.textViewProteger));

		clic(n.findViewById(R.id.imagenProteger));
		// A wrong password shows an error message and leaves the state at "1".
		responder("mala", AlertDialog.BUTTON_POSITIVE);
		assertEquals(n.getString(R.string.contrasena_incorrecta), mensaje());
		assertEquals("1", leer(id)[3]);

		clic(n.findViewById(R.id.imagenProteger));
		responder("clave", AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", leer(id)[3]);
		assertEquals(n.getString(R.string.proteger), texto(n, R.id.textViewProteger));
	}

	@Test
	public void abrirNotaProtegida() throws Exception {
		guardar("Abierta", "0", null);
		long id = guardar("Secreta", "1", "clave");
		MainActivity m = abrirLista();
		// The rows come out sorted by title, so "Abierta" is at position 0 and "Secreta" at 1,
		// whatever the insert order.
		assertEquals(R.drawable.lapiz, imagen(m, 0));
		assertEquals(R.drawable.cerrado, imagen(m, 1));

		tocar(m, 1);
		responder("mala", AlertDialog.BUTTON_POSITIVE);
		assertEquals(m.getString(R.string.contrasena_incorrecta), mensaje());
		// A wrong password starts no activity.
		assertNull(shadowOf(m).getNextStartedActivity());

		tocar(m, 1);
		AlertDialog d = dialogo();
		// The negative button closes the prompt without opening the note.
		responder(null, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertNull(shadowOf(m).getNextStartedActivity());

		tocar(m, 1);
		responder("clave", AlertDialog.BUTTON_POSITIVE);
		NotaActivity n = seguir(m);
		// rowId holds the id as a string.
		assertEquals(String.valueOf(id), n.rowId);
		assertEquals("Secreta", texto(n, R.id.editTextTitulo));
		assertEquals(n.getString(R.string.desproteger), texto(n, R.id.textViewProteger));
	}

	@Test
	public void protegerDesdeLaLista() throws Exception {
		long id = guardar("Lista", "0", null);
		MainActivity m = abrirLista();
		pulsarLargo(m, 0);
		// The first long-press menu item offers setting or removing the password, depending on the
		// note's state.
		assertEquals(m.getString(R.string.poner_contrasena_pulse_aqui), shadowOf(dialogo()).getItems()[0].toString());
		elegir(0);
		responder("clave", AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", leer(id)[3]);
		assertEquals("clave", leer(id)[4]);
		// The icon changes without a pause and resume, so the list refreshes as soon as it is
		// protected.
		assertEquals(R.drawable.cerrado, imagen(m, 0));

		pulsarLargo(m, 0);
		assertEquals(m.getString(R.string.quitar_contrasena_pulse_aqui), shadowOf(dialogo()).getItems()[0].toString());
		elegir(0);
		responder("clave", AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", leer(id)[3]);
		assertEquals(R.drawable.lapiz, imagen(m, 0));
	}

	@Test
	public void salir() throws Exception {
		MainActivity m = abrirLista();
		clic(m.findViewById(R.id.imagenSalir));
		assertTrue(m.isFinishing());
	}

	@Test
	public void almacenDeNotas() {
		DBAdapter db = new DBAdapter(app).open();
		// "b" is inserted before "a" so the test can show that getAllRows sorts by title rather
		// than by id.
		long b = db.insertRow("b", "texto b", FECHA, "0", null);
		long a = db.insertRow("a", "texto a", FECHA, "1", "clave");
		Cursor c = db.getAllRows();
		// No moveToFirst call is made, so getAllRows returns the cursor already on its first row.
		assertEquals("a", c.getString(DBAdapter.COL_TITULO));
		c.moveToNext();
		assertEquals("b", c.getString(DBAdapter.COL_TITULO));

		// updateRow reports true when the row exists and was changed.
		assertTrue(db.updateRow(b, "c", "otro", FECHA, "1", "x"));
		c = db.getRow(b);
		assertEquals("c", c.getString(DBAdapter.COL_TITULO));
		assertEquals("otro", c.getString(DBAdapter.COL_TEXTO));
		// Column 5 holds the password.
		assertEquals("x", c.getString(5));

		assertTrue(db.deleteRow(a));
		// Deleting an id that is already gone returns false.
		assertFalse(db.deleteRow(a));
		assertEquals(1, db.getAllRows().getCount());
		// deleteAll removes every row, whatever its state.
		db.deleteAll();
		assertEquals(0, db.getAllRows().getCount());
		db.close();
	}
}
