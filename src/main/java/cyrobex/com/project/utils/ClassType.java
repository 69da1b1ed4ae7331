/*
 * Describes ArrayList<E> as a reflection Type with E supplied at runtime, for APIs that take a
 * Type. The owner is null because ArrayList is a top-level class.
 */
package cyrobex.com.project.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 类工具类
 */
public class ClassType implements ParameterizedType {
	private Type elementType;

	/**
	 * 获取类型
	 *
	 * @param elementType 元素类型
	 */
	public ClassType(Type elementType) {
		this.elementType = elementType;
	}

	@Override
	public Type[] getActualTypeArguments() {
		return new Type[] { elementType };
	}

	@Override
	public Type getOwnerType() {
		return null;
	}

	@Override
	public Type getRawType() {
		return ArrayList.class;
	}
}
