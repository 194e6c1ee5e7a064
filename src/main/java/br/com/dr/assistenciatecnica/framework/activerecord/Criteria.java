package br.com.dr.assistenciatecnica.framework.activerecord;

import java.util.ArrayList;

/**
 * Monta a clausula WHERE / ORDER BY de uma consulta.
 */
public class Criteria {

	private ArrayList<String> conditions = new ArrayList<String>();
	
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
			addCondition(column + " like " + value.toString());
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
	 * Gera o SQL das condicoes e da ordenacao.
	 *
	 * @return the string
	 */
	public String get() {
		StringBuilder sql = new StringBuilder();
		sql.append(" WHERE ");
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
