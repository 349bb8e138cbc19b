// Stands in for the reflection and protobuf internals under shrunk names, used only by the files of
// src/main/java/unnamed: Java members and types seen through reflection, and the empty byte string.
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Member
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/** A Java type seen through reflection. */
open class ReflectedType(@JvmField val type: Type) {
    companion object {
        @JvmStatic fun of(type: Type): ReflectedType = when {
            type is Class<*> && type.isPrimitive -> ReflectedPrimitiveType(type)
            type is GenericArrayType || type is Class<*> && type.isArray -> ReflectedArrayType(type)
            type is WildcardType -> ReflectedWildcardType(type)
            else -> JavaClassType(type)
        }
    }
}
class ReflectedPrimitiveType(type: Class<*>) : ReflectedType(type)
class ReflectedArrayType(type: Type) : ReflectedType(type)
class ReflectedWildcardType(type: WildcardType) : ReflectedType(type)
class JavaClassType(type: Type) : ReflectedType(type)
class ReflectedTypeParameter(@JvmField val variable: TypeVariable<*>)
class ReflectedValueParameter(@JvmField val type: ReflectedType, @JvmField val annotations: Array<Annotation>, @JvmField val isVararg: Boolean)

/** A method seen through reflection. */
interface JavaMethodModel { fun getTypeParameters(): List<Any?> }

/** A Java member; createValueParameters pairs each parameter type with its annotations. */
abstract class ReflectedMember {
    abstract fun getMember(): Member
    /**
     * Parameters made here carry no names. Kotlin reflection's ReflectJavaMember also loads Java
     * parameter names when they can be read.
     */
    fun createValueParameters(types: Array<Type>, annotations: Array<Array<Annotation>>, isVararg: Boolean) =
        types.mapIndexed { i, t -> ReflectedValueParameter(ReflectedType.of(t), annotations.getOrElse(i) { emptyArray() }, isVararg && i == types.lastIndex) }
}

fun interface JavaDeclarationSource { fun findJavaDeclaration(): Any? }

/** ByteString; h_2 is the empty one. */
class mx(@JvmField val bytes: ByteArray) { companion object { @JvmField val h_2 = mx(ByteArray(0)) } }
