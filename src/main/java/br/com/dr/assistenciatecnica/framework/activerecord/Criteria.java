/*
 * Builds the WHERE and ORDER BY tail of a SQL query from conditions added one at a time. Equality
 * values are inlined as quoted literals, while like values become ? placeholders whose values
 * getParams returns in the same order. The caller must therefore pass get() and getParams()
 * together to the same query.
 */
package br.com.dr.assistenciatecnica.framework.activerecord;

import java.util.ArrayList;

/**
 * Monta a clausula WHERE / ORDER BY de uma consulta.
 */
public class Criteria {

	/**
	 * Raw SQL fragments, joined with AND in insertion order; duplicates are kept as they are.
	 */
	private ArrayList<String> conditions = new ArrayList<String>();

	private ArrayList<String> params = new ArrayList<String>();
	
	/**
	 * Holds a single ORDER BY expression; a later addOrder replaces the earlier one.
	 */
	private String order;
	
	public Criteria() {
		
	}
	
	/**
	 * Adiciona uma condicao de igualdade.
	 *
	 * @param column the column
	 * @param value the value
	 */
	public void compare(String column, Object value) {
		// Escapa aspas simples para nao quebrar o literal SQL
		addCondition(column + " = '" + value.toString().replace("'", "''") + "'");
	}
	
	/**
	 * Adiciona uma condicao de igualdade ou de like.
	 *
	 * @param column the column
	 * @param value the value
	 * @param like the like
	 */
	public void compare(String column, Object value, boolean like) {
		if (like) {
			// The value is bound as a parameter (see getParams), so any text is matched as typed.
			addCondition(column + " like ?");
			// Conditions from compare or addCondition add no param, so the params list lines up
			// only with the like placeholders, in the order they were added.
			params.add(value.toString());
		} else {
			this.compare(column, value);
		}
	}
	
	/**
	 * Adds the condition.
	 *
	 * @param condition the condition
	 */
	public void addCondition(String condition) {
		this.conditions.add(condition);
	}
	
	/**
	 * Os valores dos parametros (?) das condicoes, na ordem em que foram adicionados.
	 *
	 * @return the params
	 */
	public String[] getParams() {
		return params.toArray(new String[params.size()]);
	}

	/**
	 * Gera o SQL das condicoes e da ordenacao; sem condicoes, nao ha WHERE.
	 *
	 * @return the string
	 */
	public String get() {
		// Example: after compare("a", 1) and compare("b", "x", true), this returns " WHERE a = '1'
		// AND b like ?" and getParams() returns ["x"].
		StringBuilder sql = new StringBuilder();
		if (!conditions.isEmpty()) {
			sql.append(" WHERE ");
		}
		for (int i = 0; i < conditions.size(); i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(conditions.get(i));
		}
		if (order != null) {
			sql.append(" ORDER BY ").append(order);
		}
		return sql.toString();
	}

	/**
	 * Adds the order.
	 *
	 * @param order the order
	 */
	public void addOrder(String order) {
		this.order = order;
	}
}
