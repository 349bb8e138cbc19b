/*
 * Wraps a java.lang.reflect.Method and turns its generic return type, parameters and type
 * parameters into model objects. getReturnType picks a wrapper class from the runtime kind of the
 * reflected Type.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

public final class ReflectedMethod extends ReflectedMember implements JavaMethodModel {
    public final Method method;

    public ReflectedMethod(Method method) {
        // Calling getClass dereferences the argument, so a null method fails here with
        // NullPointerException rather than later.
        method.getClass();
        this.method = method;
    }

    @Override
    public final Member getMember() {
        return this.method;
    }

    public final ReflectedType getReturnType() {
        Type genericReturnType = this.method.getGenericReturnType();
        genericReturnType.getClass();
        if (genericReturnType instanceof Class) {
            Class cls = (Class) genericReturnType;
            // Primitive classes are checked first; void.class also reports isPrimitive, so a void
            // return is wrapped as a ReflectedPrimitiveType.
            if (cls.isPrimitive()) {
                return new ReflectedPrimitiveType(cls);
            }
        }
        // Generic arrays and array classes (for example String[] or T[]) become
        // ReflectedArrayType, and wildcards become ReflectedWildcardType. Everything else, such as
        // List<String>, a type variable or a plain class, becomes JavaClassType.
        return (!(genericReturnType instanceof GenericArrayType) && (!(genericReturnType instanceof Class) || !((Class) genericReturnType).isArray())) ? genericReturnType instanceof WildcardType ? new ReflectedWildcardType((WildcardType) genericReturnType) : new JavaClassType(genericReturnType) : new ReflectedArrayType(genericReturnType);
    }

    public final List getParameters() {
        Method method = this.method;
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        genericParameterTypes.getClass();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        parameterAnnotations.getClass();
        // The type array and the annotation array are matched by parameter index, and the varargs
        // flag is passed along with them.
        return createValueParameters(genericParameterTypes, parameterAnnotations, method.isVarArgs());
    }

    @Override
    public final ArrayList getTypeParameters() {
        TypeVariable<Method>[] typeParameters = this.method.getTypeParameters();
        typeParameters.getClass();
        // The list is sized to the declared count and keeps the declaration order of the type
        // variables.
        ArrayList arrayList = new ArrayList(typeParameters.length);
        for (TypeVariable<Method> typeVariable : typeParameters) {
            arrayList.add(new ReflectedTypeParameter(typeVariable));
        }
        return arrayList;
    }
}
