// Maven can't follow the AndroidX POMs (AARs named as jars, exact version ranges), so this walks them
// itself, puts each AAR's classes on the class paths and builds the resources with Debian's aapt.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories
def descriptor = { coords -> system.readArtifactDescriptor(session.repositorySession, new ArtifactDescriptorRequest(new DefaultArtifact(coords), repos, null)) }
def resolve = { coords -> system.resolveArtifact(session.repositorySession, new ArtifactRequest(new DefaultArtifact(coords), repos, null)).artifact.file }
def base = project.basedir
def out = new File(project.build.directory, 'android')
def gen = new File(project.build.directory, 'generated-sources/r')

def cv = { new ComparableVersion(it) }
def plain = { String v -> v.replaceAll(/[\[\]()]/, '').tokenize(',')[0] }
def key = { "$it.groupId:$it.artifactId".toString() }
def bom = descriptor('androidx.compose:compose-bom:pom:2024.12.01').managedDependencies.collectEntries { [key(it.artifact), it.artifact.version] }
def known = project.artifacts.findAll { it.type == 'jar' }.collect(key) as Set
// The highest version that a dependency or a sibling module's constraint asks, unless the BOM pins one.
def wanted = [:], floor = [:], versions = [:], queue = []
def want = { String ga, String v ->
    v = bom[ga] ?: [plain(v), floor[ga] ?: '0'].max(cv)
    if (!wanted[ga] || cv(v) > cv(wanted[ga])) { wanted[ga] = v; queue << ga }
}
['androidx.activity:activity-compose:1.9.3', 'androidx.compose.material3:material3-android:1.3.1',
 'androidx.lifecycle:lifecycle-viewmodel-compose-android:2.8.7', 'androidx.compose.ui:ui-test-junit4-android:1.7.6',
 'androidx.test:monitor:1.8.0', 'androidx.test.espresso:espresso-idling-resource:3.7.0'].each { want(it.replaceAll(/:[^:]+$/, ''), it.tokenize(':')[2]) }
while (queue) {
    def ga = queue.pop(), v = wanted[ga]
    if (ga in known || ga.startsWith('org.jetbrains.kotlin') || versions[ga] == v) continue
    versions[ga] = v
    def found = descriptor("$ga:$v")
    found.managedDependencies.each {
        def k = key(it.artifact), m = plain(it.artifact.version)
        if (!floor[k] || cv(m) > cv(floor[k])) { floor[k] = m; if (wanted[k]) want(k, m) }
    }
    found.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime'] }.each { want(key(it.artifact), it.artifact.version) }
}

def jars = [], resDirs = [], packages = []
versions.each { ga, v ->
    def file = ['aar', 'jar'].findResult { ext -> try { resolve("$ga:$ext:$v") } catch (e) { null } }
    if (file.name.endsWith('.jar')) { jars << file; return }
    def dir = new File(out, "$ga:$v".replace(':', '_'))
    if (!dir.exists()) new java.util.zip.ZipFile(file).withCloseable { zip ->
        zip.entries().findAll { !it.directory }.each { e -> new File(dir, e.name).with { parentFile.mkdirs(); bytes = zip.getInputStream(e).bytes } }
    }
    jars += new File(dir, 'libs').listFiles()?.toList() ?: []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    def res = new File(dir, 'res')
    if (res.list()) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        // aapt (v1) knows neither the <id name=""/> shorthand nor API 31's android:lStar.
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) f.text = f.text.replaceAll(/<id name=/, '<item type="id" name=')
                .replaceAll(/<attr name="android:lStar"\s*\/>/, '').replaceAll(/android:lStar="[^"]*"/, '')
        }
    }
}
jars.each { jar ->
    def dependency = new Dependency(groupId: 'aar', artifactId: jar.path.md5(), version: '0', scope: 'system', systemPath: jar.path)
    dependency.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
    project.model.addDependency(dependency)
}
project.dependencyArtifacts = null

gen.mkdirs()
def apk = new File(out, 'resources.ap_')
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', "$base/src/main/AndroidManifest.xml",
            '-S', "$base/src/main/res", *resDirs.collectMany { ['-S', it.path] },
            '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk.path, '-J', gen.path,
            '--min-sdk-version', '24', '--target-sdk-version', '35', '--extra-packages', packages.unique().join(':')].execute()
def errors = new StringBuffer()
aapt.waitForProcessOutput(System.out, errors)
if (aapt.exitValue()) throw new IllegalStateException("aapt failed:\n$errors")
// The hand-written R.java stays; the ids that aapt gives must be the ones that it holds.
def generated = new File(gen, 'com/minotro/R.java'), ids = generated.text
(new File(base, 'src/main/java/com/minotro/R.java').text =~ /int (\w+) = (\d+)/).each { _, name, id ->
    if (!ids.contains("int $name=0x${Integer.toHexString(id as int)};")) throw new IllegalStateException("R.$name moved")
}
generated.delete()
project.addCompileSourceRoot(gen.path)
project.addTestCompileSourceRoot("$base/stubs")

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\nandroid_resource_apk=$apk\nandroid_custom_package=com.minotro\n"
