/*
 * Holds GLSL ES source for one vertex shader and three fragment shaders, and builds GL programs
 * from such sources. linkProgram compiles both sources through compileShader, attaches them and
 * links them. Each failing step logs the GL info log and yields 0. All calls need a current OpenGL
 * ES 2.0 context on the calling thread.
 */
package unnamed;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

public abstract class GlShaderUtils {

	/**
	 * Passes the vertex position through unchanged and hands the xy of the texture coordinate to
	 * the fragment stage.
	 */
	public static final String VERTEX_SHADER = "attribute vec4 position;"
			+ "attribute vec4 inputTextureCoordinate;"
			+ "varying vec2 textureCoordinate;"
			+

			"void main()"
			+ "{"
			+ "\tgl_Position = position;"
			+ "\ttextureCoordinate = inputTextureCoordinate.xy;" + "}";

	public static final String PASSTHROUGH_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
			+
			"uniform sampler2D inputImageTexture;"
			+ "void main()" + "{"
			+ "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);"
			+ "}";

	/**
	 * Darkens each pixel by its distance d from the texture centre (0.5, 0.5), using factor = 1 -
	 * smoothstep(start, end, d). With start 0.4 and end 1.2, a corner at d ≈ 0.707 gives t ≈
	 * 0.384, smoothstep ≈ 0.329 and factor ≈ 0.671; pixels closer than 0.4 keep full brightness.
	 * Each darkened channel then takes its new value from row 0 of toneCurveTexture, reading that
	 * channel at x equal to its own value.
	 */
	public static final String VIGNETTE_TONE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
			+
			"uniform sampler2D inputImageTexture;"
			+ "uniform sampler2D toneCurveTexture;"
			+ "uniform lowp float vignetteStart;"
			+ "uniform lowp float vignetteEnd;"
			+ "void main()"
			+ "{"
			+ "\tlowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);"
			+ "\tlowp vec4 outputColor  = textureColor;"
			+ "\tlowp float d \t\t   = distance(textureCoordinate, vec2(0.5,0.5));"
			+ "\tlowp vec3 rgb          = textureColor.rgb;"
			+ "\td = 1.0 - smoothstep(vignetteStart, vignetteEnd, d);"
			+ "\trgb *= d;"
			+ "\toutputColor.rgb = rgb;"
			+ "\tlowp float redCurveValue   = texture2D(toneCurveTexture, vec2(outputColor.r, 0.0)).r;"
			+ "\tlowp float greenCurveValue = texture2D(toneCurveTexture, vec2(outputColor.g, 0.0)).g;"
			+ "\tlowp float blueCurveValue  = texture2D(toneCurveTexture, vec2(outputColor.b, 0.0)).b;"
			+ "\toutputColor                = vec4(redCurveValue, greenCurveValue, blueCurveValue,outputColor.a);"
			+ "\tgl_FragColor = outputColor;" + "}";

	/**
	 * Applies the same vignette, then multiplies (r, g, b, 1) as a row vector by colorMatrix. Each
	 * output channel is therefore the dot product with one matrix column, whose fourth entry adds
	 * a constant. Output alpha comes from the matrix, not from the texture.
	 */
	public static final String VIGNETTE_COLOR_MATRIX_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
			+
			"uniform sampler2D inputImageTexture;"
			+ "uniform lowp float vignetteStart;"
			+ "uniform lowp float vignetteEnd;"
			+ "uniform lowp mat4  colorMatrix;"
			+ "void main()"
			+ "{"
			+ "\tlowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);"
			+ "\tlowp vec4 outputColor;"
			+ "\tlowp float           d = distance(textureCoordinate, vec2(0.5,0.5));"
			+ "\tlowp vec3 rgb          = textureColor.rgb;"
			+ "\td = 1.0 - smoothstep(vignetteStart, vignetteEnd, d);"
			+ "\trgb  *= d;"
			+ "\toutputColor  = vec4(rgb.r, rgb.g, rgb.b,1.0)*colorMatrix;"
			+ "\tgl_FragColor = outputColor;" + "}";

	/**
	 * Compile shader.
	 * 
	 * @param shaderType
	 *            Shader type
	 * @param source
	 *            Shader source
	 * @return Shader id
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static int compileShader(int shaderType, String source) {
		final String tag = "SampleAppOpenGLShaderUtils";

		int shaderId = GLES20.glCreateShader(shaderType);
		if (shaderId != 0) {
			GLES20.glShaderSource(shaderId, source);
			GLES20.glCompileShader(shaderId);

			int[] compileResult = new int[1];
			GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS,
					compileResult, 0);

			// On failure the info log is read before the shader is deleted, and 0 is returned, the
			// same value a failed glCreateShader gives.
			if (compileResult[0] == 0) {
				Log.e(tag, "Could not compile shader " + shaderType + ":");
				Log.e(tag, GLES20.glGetShaderInfoLog(shaderId));
				GLES20.glDeleteShader(shaderId);
				shaderId = 0;
			}
		}
		return shaderId;

	}

	/**
	 * Link program using fragment shader and vertex shader.
	 * 
	 * @param vertexShader
	 *            Vertex shader source
	 * @param fragementShader
	 *            fragment shader source
	 * @return Program id
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static int linkProgram(String vertexShader, String fragementShader) {
		final String tag = "SampleAppOpenGLShaderUtils";

		int pId = 0;
		int vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER,
				vertexShader);
		if (vertexShaderId == 0) {
			return pId;
		}

		int fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER,
				fragementShader);
		if (fragmentShaderId == 0) {
			return pId;
		}

		pId = GLES20.glCreateProgram();
		if (pId != 0) {
			GLES20.glAttachShader(pId, vertexShaderId);
			GlUtils.logOperation(tag, "glAttachShader");
			GLES20.glAttachShader(pId, fragmentShaderId);
			GlUtils.logOperation(tag, "glAttachShader");

			GLES20.glLinkProgram(pId);

			int[] linkResult = new int[1];
			GLES20.glGetProgramiv(pId, GLES20.GL_LINK_STATUS, linkResult, 0);

			// A link failure deletes the program and returns 0, so any nonzero result is a linked
			// program.
			if (linkResult[0] != GLES20.GL_TRUE) {
				Log.e(tag, "Could not link program: ");
				Log.e(tag, GLES20.glGetProgramInfoLog(pId));
				GLES20.glDeleteProgram(pId);
				pId = 0;
			}
		}

		return pId;
	}

}
