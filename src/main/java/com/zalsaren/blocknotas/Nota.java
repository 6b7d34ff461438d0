/*
 * Plain data holder for one note: id, title, body, date text, state and password, each with a
 * getter and setter and no checks. obtenerFecha builds the current date and time as text.
 */
package com.zalsaren.blocknotas;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Nota {
	
	//Una nota: estado "0" abierta, "1" protegida con password
	
	private long id;
	private String titulo;
	private String texto;
	private String date;
	private String estado;
	private String password;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	//Fecha y hora actuales como texto
	public static String obtenerFecha() {
		// Fields are zero-padded with a 24-hour clock, so the result is always 19 characters. A
		// new formatter is made on each call, so no SimpleDateFormat instance is shared.
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
		return formato.format(new Date());
	}
}
