package org.conqat.engine.commons.util;

import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.lang.reflect.AnnotatedType;
import java.lang.reflect.Executable;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Jackson module that reports every property as required unless its type is annotated {@link Nullable}. */
public class NullableAnnotationIntrospectorModule extends SimpleModule {

	private static final long serialVersionUID = 1L;

	@Override
	public void setupModule(SetupContext context) {
		super.setupModule(context);
		context.insertAnnotationIntrospector(new NopAnnotationIntrospector() {

			private static final long serialVersionUID = 1L;

			@Override
			public Boolean hasRequiredMarker(AnnotatedMember member) {
				AnnotatedType type = getAnnotatedTypeForMember(member);
				if (type == null) {
					return null;
				}
				return !type.isAnnotationPresent(Nullable.class);
			}
		});
	}

	/**
	 * Returns the annotated type of the member: the field's type, the getter's return type or the creator parameter's
	 * type; null for other members.
	 */
	public static @Nullable AnnotatedType getAnnotatedTypeForMember(AnnotatedMember member) {
		if (member instanceof AnnotatedField field) {
			return field.getAnnotated().getAnnotatedType();
		}
		if (member instanceof AnnotatedMethod method && method.getParameterCount() == 0) {
			return method.getAnnotated().getAnnotatedReturnType();
		}
		if (member instanceof AnnotatedParameter parameter
				&& parameter.getOwner().getAnnotated() instanceof Executable executable) {
			return executable.getAnnotatedParameterTypes()[parameter.getIndex()];
		}
		return null;
	}
}
