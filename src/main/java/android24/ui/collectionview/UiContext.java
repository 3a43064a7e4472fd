/*
 * Keeps a chain of scoped contexts for expressions and events. Each level has a map of named
 * values, created on the first set, and its own EventBus. A lookup that finds nothing locally
 * falls back to the parent. Setting a parent also links this level's bus to the parent's bus.
 * Expressions read names through get, while function calls are rejected.
 */
package android24.ui.collectionview;

import app.EventBus;

import com.miritix.app.App;
import com.miritix.ui.config.Expression;

import java.util.HashMap;
import java.util.Map;

//UiContext - Contexto/objetos de personalizacao da ui
                // UiContext (classe android24) para personalizacao
                //(expressoes, eventos, valores) da interface
                // contexto de variaveis e eventos
                // controle de expressoes
                public class UiContext  implements Expression.ExpressionContext  {

                        UiContext parent;
                        private Map<String, Object> state;
                        
                        
                        EventBus events = new EventBus();
                        
                        /**
                         * Creates a child scope whose lookups and event bus fall back to this one.
                         * Values set on the child hide this level's values without changing them.
                         */
                        public UiContext enter() {
                                return new UiContext(this);
                        }
                        
                        public UiContext() {
                                
                              
                        }
                        
                        public UiContext(UiContext parent) {
                                setParent(parent);
                        }
                        
                    
                        public UiContext getParent() {
                                return parent;
                        }

                        /**
                         * The bus parent is updated together with the context parent. Calling
                         * setEvents afterwards swaps in a bus that is not linked to the parent.
                         */
                        public void setParent(UiContext parent) {
                        	if(parent==null) {
                        		events.setParent(null);
                        	} else {
                           		events.setParent(parent.getEvents());
                        	}
                        	this.parent = parent;
                        }
                        
						public EventBus getEvents() {
							return events;
						}

						public void setEvents(EventBus events) {
							this.events = events;
						}

						public void set(String property, Object value) {
                            if(state==null) {
                                    state = new HashMap<String, Object>();
                            }
                            state.put(property, value);
                    }

                    /**
                     * A key mapped to null counts as missing, so the parent's value shows through.
                     * The fallback goes through the parent's get, so it walks the whole ancestor
                     * chain. The cast is unchecked, so a wrong T fails at the caller's assignment.
                     */
                    public <T> T val(String property) {
                    	
                    	App.log().debug(this, "val " + property);
                    	
                    	Object o = null;
                        if(state!=null) {
                        	o = state.get(property);
                        }
                        if(o==null && parent!=null) {
                        	App.log().debug(this, "val.parent " + property);
                        	o = parent.get(property);
                        }
                        return (T) o;
                    }
                	
                    /**
                     * Each call parses exp again and resolves its names through get on this
                     * context.
                     */
                    public <T> T eval(String exp) {
                    	return (T) new Expression(exp).eval(this);
                    }

					@Override
					public Object get(String property) {
						return val(property);
					}

					@Override
					public Object invoke(String functionName, Object[] args) {
						// Any expression that calls a function fails with this exception.
						throw new RuntimeException("UiContext does not support invoke");
					}


                    
                }
