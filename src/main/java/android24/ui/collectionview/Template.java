package android24.ui.collectionview;

import com.miritix.ui.sections.Section;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

// template base para os componentes de listagem  (android24)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public interface Template<TItem> {
	/**
	 * Jackson reads the JSON "type" property as the subtype name when deserializing templates.
	 */
	String getType();

	// configura/cria uma seção a partir do tipo de template e a instancia de dados e valorizacao definida no context
	Section create(UiContext context, List<TItem> value);
	// obtem o numero de itens a serem consumidos do dataSource pela seção
	int getItemCount();
}
