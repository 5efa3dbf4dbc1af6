// Stand-in for the agent: weaves each @Weaving class of its jar into the loaded class of that name.
package valvadex.agent;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

public class Agent implements ClassFileTransformer, Opcodes {
	private static JarFile jar;

	public static void premain(String args, Instrumentation inst) throws Exception {
		jar = new JarFile(new File(Agent.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		inst.addTransformer(new Agent());
	}

	@Override
	public byte[] transform(ClassLoader loader, String name, Class<?> old, ProtectionDomain domain, byte[] bytes) {
		JarEntry entry = jar.getJarEntry(name + ".class");
		if (entry == null) {
			return null;
		}
		try {
			ClassNode weave = new ClassNode();
			new ClassReader(jar.getInputStream(entry)).accept(weave, 0);
			if (weave.invisibleAnnotations != null) {
				for (AnnotationNode annotation : weave.invisibleAnnotations) {
					if (annotation.desc.equals("Lvalvadex/agent/api/weaving/Weaving;")) {
						return weave(bytes, weave);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	// Adds the weave's members; the original of a weave method becomes origin$NAME.
	static byte[] weave(byte[] bytes, ClassNode weave) {
		ClassNode target = new ClassNode();
		new ClassReader(bytes).accept(target, 0);
		target.fields.addAll(weave.fields);
		for (MethodNode method : weave.methods) {
			if (method.name.equals("<init>") || (method.access & ACC_ABSTRACT) != 0) {
				continue;
			}
			for (MethodNode origin : target.methods) {
				if (origin.name.equals(method.name) && origin.desc.equals(method.desc)) {
					origin.name = "origin$" + method.name;
					origin.access = origin.access & ~(ACC_PUBLIC | ACC_PROTECTED) | ACC_PRIVATE;
					for (AbstractInsnNode insn : method.instructions.toArray()) {
						if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals("valvadex/agent/api/weaving/OriginMethod")) {
							// loads this and the arguments; null for a void result
							InsnList code = method.instructions;
							code.insertBefore(insn, new VarInsnNode(ALOAD, 0));
							int slot = 1;
							for (Type arg : Type.getArgumentTypes(origin.desc)) {
								code.insertBefore(insn, new VarInsnNode(arg.getOpcode(ILOAD), slot));
								slot += arg.getSize();
							}
							if (origin.desc.endsWith(")V")) {
								code.insert(insn, new InsnNode(ACONST_NULL));
							}
							code.set(insn, new MethodInsnNode(INVOKESPECIAL, target.name, origin.name, origin.desc, false));
						}
					}
				}
			}
			target.methods.add(method);
		}
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		target.accept(writer);
		return writer.toByteArray();
	}
}
